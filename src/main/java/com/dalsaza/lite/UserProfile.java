/*
 * Holds a user's id, full name and online flag, built either from an API JSON object or from a
 * Parcel; writeToParcel and createFromParcel must keep the three fields in the same order.
 */
package com.dalsaza.lite;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/** A user as the API describes one. */
public class UserProfile implements Parcelable {
    public int uid;
    public String fullName;
    public boolean online;

    public UserProfile() {
    }

    public UserProfile(JSONObject o) {
        uid = o.optInt("id");
        // A missing name part reads as an empty string, and trim drops the joining space, so a
        // first name "Ann" with no last name gives "Ann".
        fullName = (o.optString("first_name") + " " + o.optString("last_name")).trim();
        // Any nonzero "online" value counts as online; a missing one reads as 0.
        online = o.optInt("online") != 0;
    }

    public int getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(fullName);
        // The boolean travels as 1 or 0 because createFromParcel reads it back with readInt.
        dest.writeInt(online ? 1 : 0);
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            UserProfile p = new UserProfile();
            p.uid = in.readInt();
            p.fullName = in.readString();
            p.online = in.readInt() != 0;
            return p;
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
