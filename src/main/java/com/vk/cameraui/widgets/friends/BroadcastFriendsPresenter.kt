/*
 * Loads a short preview of people tied to ownerId and sends it both to a reactive subscriber and
 * to the view. A negative ownerId is treated as a group: the group and a page of its members are
 * fetched together, the current user is dropped, three profiles are kept, and the group's member
 * count becomes the total. Otherwise the owner's online friend ids are fetched, the first three
 * are resolved to profiles, and the total is the number of online ids. Results pass through the
 * shared fields friends, totalCount and friendIds, so ownerId must be set before subscribing.
 */
package com.vk.cameraui.widgets.friends

import com.vk.api.users.UsersGet
import com.vk.bridges.AuthBridge
import com.dalsaza.lite.UserProfile
import com.dalsaza.lite.api.friends.FriendsGetOnline
import com.dalsaza.lite.api.groups.GroupsGetById
import com.dalsaza.lite.api.groups.GroupsGetMembers
import com.dalsaza.lite.api.models.Group
import com.dalsaza.lite.data.VKList
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableObserver
import java.util.LinkedList

class BroadcastFriendsPresenter(override val view: BroadcastFriends.View) :
        BroadcastFriends.Presenter {

    override var ownerId: Int = 0
    var observer: Observer<in List<UserProfile>>? = null
    var friendIds: List<Int>? = null
    var totalCount = 0
    var friends: List<UserProfile> = LinkedList()

    override fun observeFriends(): Observable<List<UserProfile>> {
        return object : Observable<List<UserProfile>>() {
            override fun subscribeActual(observer: Observer<in List<UserProfile>>) {
                // Each subscription replaces the stored observer and starts a fresh request, so
                // only the latest subscriber receives results. Disposing the subscription cancels
                // its request.
                val disposables = CompositeDisposable()
                observer.onSubscribe(disposables)
                this@BroadcastFriendsPresenter.observer = observer
                requestFriends(disposables)
            }
        }
    }

    private fun requestFriends(disposables: CompositeDisposable) {
        // The sign of ownerId picks the branch, and the group id is its negation, so an ownerId of
        // -25 queries group 25.
        if (ownerId < 0) {
            val group = GroupsGetById(-ownerId).toObservable()
            val members = GroupsGetMembers(-ownerId, 0,
                    100, null).toObservable()
            // zip fires only once both requests have answered. The Boolean it returns carries no
            // data, because the results are written into the fields.
            Observable.zip(group, members,
                    object : BiFunction<Group, VKList<UserProfile>, Boolean> {
                        @Throws(Exception::class)
                        override fun apply(group: Group, profiles: VKList<UserProfile>): Boolean {
                            friends = LinkedList()
                            // The current user is filtered out before take(3), so another member
                            // fills that slot. A short member list yields fewer than three
                            // profiles.
                            friends = profiles.filter { it.uid != AuthBridge.get().getUid() }
                                    .take(3)

                            totalCount = group.membersCount
                            return true
                        }
                    }).doOnSubscribe { disposables.add(it) }.subscribeWith(object : DisposableObserver<Boolean>() {
                override fun onNext(value: Boolean) {
                    observer?.onNext(friends)
                }

                override fun onError(e: Throwable) {
                    observer?.onError(e)
                }

                override fun onComplete() {
                    observer?.onComplete()
                    // The view is updated only on completion, after the subscriber completes. An
                    // error reaches the subscriber but leaves the view untouched.
                    view.showFriends(friends, totalCount, ownerId < 0)
                }
            })
        } else {
            FriendsGetOnline(ownerId,
                    FriendsGetOnline.DEFAULT).toObservable().flatMap(
                    object : Function<List<Int>, Observable<List<UserProfile>>> {
                        @Throws(Exception::class)
                        override fun apply(ids: List<Int>): Observable<List<UserProfile>> {
                            // The full id list is kept even though only three profiles are
                            // fetched. With 12 online ids, 3 profiles are shown and totalCount
                            // becomes 12.
                            friendIds = ids
                            val idLimit = ids.take(3).toIntArray()
                            return UsersGet(idLimit,
                                    arrayOf("photo_200", "photo_100", "photo_50")).toObservable()
                        }
                    }).doOnSubscribe { disposables.add(it) }.subscribeWith(object : DisposableObserver<List<UserProfile>>() {
                override fun onNext(value: List<UserProfile>) {
                    friends = value
                    // This falls back to 0 if no id list has been stored.
                    totalCount = friendIds?.size ?: 0
                    observer?.onNext(friends)
                }

                override fun onError(e: Throwable) {
                    observer?.onError(e)
                }

                override fun onComplete() {
                    observer?.onComplete()
                    view.showFriends(friends, totalCount, ownerId < 0)
                }
            })
        }
    }
}
