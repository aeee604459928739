/*
 * A dialog participant, written as two ints (its type's ordinal, then its id) and read back in
 * that same order.
 */
package com.vk.im.engine.models

import com.vk.core.serialize.Serializer

enum class MemberType { USER, GROUP }

/** A user or a community (e.g. a bot) taking part in dialogs. */
data class Member(val type: MemberType, val id: Int) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeInt(type.ordinal)
        s.writeInt(id)
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Member>() {
            // Arguments are evaluated left to right, so the first int read is the type's ordinal;
            // an ordinal outside the enum throws.
            override fun createFromSerializer(s: Serializer) = Member(MemberType.values()[s.readInt()], s.readInt())
            override fun newArray(size: Int) = arrayOfNulls<Member>(size)
        }
    }
}
