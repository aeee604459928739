package com.vk.core.serialize

import android.os.Parcel
import android.os.Parcelable
import java.io.DataInputStream
import java.io.DataOutputStream

/**
 * Writes values one after another to a Parcel or a data stream, and reads them back in the same order.
 * A StreamParcelable writes itself through it; its Creator reads it back.
 */
abstract class Serializer {

    interface StreamParcelable {
        fun serializeTo(s: Serializer)
    }

    /** A StreamParcelable that is also a Parcelable: its Parcel form is its stream form. */
    abstract class StreamParcelableAdapter : StreamParcelable, Parcelable {
        /**
         * No file descriptors are written.
         */
        override fun describeContents() = 0

        /**
         * The Parcel layout equals the stream layout, so one Creator reads both.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = serializeTo(of(dest))
    }

    /** Reads back, in the same order, what a T's serializeTo wrote. */
    abstract class Creator<T> : Parcelable.Creator<T> {
        abstract fun createFromSerializer(s: Serializer): T

        override fun createFromParcel(source: Parcel): T = createFromSerializer(of(source))
    }

    abstract fun writeInt(v: Int)
    abstract fun readInt(): Int
    abstract fun writeString(v: String?)
    abstract fun readString(): String?

    fun writeBoolean(v: Boolean) = writeInt(if (v) 1 else 0)

    /**
     * Any non-zero value reads as true.
     */
    fun readBoolean() = readInt() != 0

    fun writeStreamParcelable(p: StreamParcelable?) {
        // A presence flag comes first, then the value; null writes just 0.
        writeBoolean(p != null)
        p?.serializeTo(this)
    }

    fun <T> readStreamParcelable(creator: Creator<T>): T? =
        if (readBoolean()) creator.createFromSerializer(this) else null

    fun writeStreamParcelableList(list: List<StreamParcelable>?) {
        // A size of -1 marks null, apart from empty (0). For example, two items write 2 and then
        // each item.
        writeInt(list?.size ?: -1)
        list?.forEach { it.serializeTo(this) }
    }

    fun <T> readStreamParcelableList(creator: Creator<T>): List<T>? {
        val size = readInt()
        // Any negative size reads as null.
        return if (size < 0) null else List(size) { creator.createFromSerializer(this) }
    }

    private class Stream(private val out: DataOutputStream?, private val inp: DataInputStream?) : Serializer() {
        /**
         * Each instance only writes or only reads; the other direction throws
         * NullPointerException.
         */
        override fun writeInt(v: Int) = out!!.writeInt(v)
        override fun readInt() = inp!!.readInt()
        override fun writeString(v: String?) {
            // writeUTF can't take null, hence the flag. It also throws for more than 65535 encoded
            // bytes.
            writeBoolean(v != null)
            if (v != null) out!!.writeUTF(v)
        }
        override fun readString(): String? = if (readBoolean()) inp!!.readUTF() else null
    }

    companion object {
        @JvmStatic
        fun of(p: Parcel): Serializer = object : Serializer() {
            override fun writeInt(v: Int) = p.writeInt(v)
            override fun readInt() = p.readInt()
            // Parcel carries null strings itself, so its string layout differs from the stream's.
            override fun writeString(v: String?) = p.writeString(v)
            override fun readString() = p.readString()
        }

        @JvmStatic
        fun of(out: DataOutputStream): Serializer = Stream(out, null)

        @JvmStatic
        fun of(inp: DataInputStream): Serializer = Stream(null, inp)
    }
}
