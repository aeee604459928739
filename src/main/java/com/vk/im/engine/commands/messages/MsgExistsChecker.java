/*
 * For each message id passed to accept, records whether the given SparseArray holds a message with
 * that id in the given peer, and collects the ids that fail the check into a list. Both the
 * SparseBooleanArray and the id list come from the caller, which reads them after feeding it ids.
 */
package com.vk.im.engine.commands.messages;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.vk.core.extensions.SparseArrayExt;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;
import com.vk.im.engine.utils.collection.IntCollectionConsumer;

final class MsgExistsChecker
  implements IntCollectionConsumer
{
  final SparseArray messages;
  final int peerId;
  final SparseBooleanArray existence;
  final IntArrayList missingIds;

  MsgExistsChecker(SparseArray paramSparseArray, int paramInt, SparseBooleanArray paramSparseBooleanArray, IntArrayList paramIntArrayList)
  {
    this.messages = paramSparseArray;
    this.peerId = paramInt;
    this.existence = paramSparseBooleanArray;
    this.missingIds = paramIntArrayList;
  }

  public final void accept(int paramInt)
  {
    Msg localMsg = (Msg)this.messages.get(paramInt);
    // A message that is found but belongs to another peer counts as missing, the same as one that
    // is absent.
    if ((localMsg != null) && (localMsg.getPeerId() == this.peerId))
    {
      SparseArrayExt.set(this.existence, paramInt, true);
      return;
    }
    // Example: id 7 with no entry in the map sets existence[7] to false and appends 7 to
    // missingIds.
    SparseArrayExt.set(this.existence, paramInt, false);
    this.missingIds.add(paramInt);
  }
}
