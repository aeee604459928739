/*
 * Saves the account's unread and requests dialog counts in storage. It reads the current version
 * from the version storage, tags both count records with that version, and saves them in one call
 * to the count storage.
 */
package com.vk.im.engine.commands.dialogs;

import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.Transaction;
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel;
import com.vk.im.engine.models.AccountCounters;
import com.vk.im.engine.models.dialogs.DialogsFilter;

import kotlin.Unit;

final class DialogsCountStorageTransaction<Result>
  implements Transaction<Unit>
{
  final AccountCounters accountCounters;

  DialogsCountStorageTransaction(AccountCounters paramAccountCounters)
  {
    this.accountCounters = paramAccountCounters;
  }

  public Unit execute(StorageManager paramStorageManager)
  {
    storeCounts(paramStorageManager);
    // The transaction's type is Unit, so execute returns the Unit singleton once the counts are
    // saved.
    return Unit.INSTANCE;
  }

  public final void storeCounts(StorageManager paramStorageManager)
  {
    // The version is read once, so both records carry the same version number.
    int i = paramStorageManager.getVersionStorage().getVersion();
    paramStorageManager.getDialogsStorage().getCountStorage().save(kotlin.collections.CollectionsKt.listOf(new DialogsCountStorageModel[] { new DialogsCountStorageModel(DialogsFilter.UNREAD, this.accountCounters.getUnreadCount(), i), new DialogsCountStorageModel(DialogsFilter.REQUESTS, this.accountCounters.getRequestsCount(), i) }));
  }
}
