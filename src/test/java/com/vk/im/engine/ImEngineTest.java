/*
 * Exercises the messaging engine from the shared ImEngineHolder. It covers count and message
 * commands against the cache and the network, and the storage triggers that recount dialogs or
 * reload account info after writes. It also covers BotKeyboard's two serialization paths. Before
 * each test the engine's event stream is collected into events, which events(type) filters by
 * class. run() submits a command and returns its result, and cached() reads the UNREAD or REQUESTS
 * count from the cache only. Trigger work happens off the test thread, so assertions that depend
 * on it wait with await.
 */
package com.vk.im.engine;

import static com.vk.im.engine.models.dialogs.DialogsFilter.MAIN;
import static com.vk.im.engine.models.dialogs.DialogsFilter.REQUESTS;
import static com.vk.im.engine.models.dialogs.DialogsFilter.UNREAD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.util.SparseArray;

import com.dalsaza.lite.AppTest;
import com.vk.core.serialize.Serializer;
import com.vk.im.engine.commands.ImCmd;
import com.vk.im.engine.commands.account.AccountInfoGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsCountGetCmd;
import com.vk.im.engine.commands.dialogs.DialogsGetCmd;
import com.vk.im.engine.commands.messages.MsgGetByIdCmd;
import com.vk.im.engine.events.Event;
import com.vk.im.engine.events.OnAccountInfoUpdateEvent;
import com.vk.im.engine.events.OnDialogsCountChangedEvent;
import com.vk.im.engine.events.OnMsgRequestChangedEvent;
import com.vk.im.engine.internal.storage.models.DialogStorageModel;
import com.vk.im.engine.internal.storage.models.DialogsCountStorageModel;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerFactoryImpl;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggerHandler;
import com.vk.im.engine.models.Member;
import com.vk.im.engine.models.MemberType;
import com.vk.im.engine.models.MsgRequestStatus;
import com.vk.im.engine.models.Source;
import com.vk.im.engine.models.account.AccountInfo;
import com.vk.im.engine.models.conversations.BotButton;
import com.vk.im.engine.models.conversations.BotKeyboard;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.utils.collection.IntArrayList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

public class ImEngineTest extends AppTest {
    /**
     * Copy-on-write, because the engine's threads add events while the tests read them.
     */
    private final List<Event> events = new CopyOnWriteArrayList<>();
    private ImEngine engine;

    @Before
    public void subscribe() {
        engine = ImEngineHolder.get();
        engine.observeEvents().subscribe(events::add);
    }

    private <V> V run(ImCmd<V> cmd) {
        // Submits the command with the test as its owner and hands back the command's result, so
        // tests read values directly.
        return engine.submitWithCancelReturn(this, cmd);
    }

    private Integer cached(DialogsFilter filter) {
        return run(new DialogsCountGetCmd(filter, Source.CACHE));
    }

    private <T> List<T> events(Class<T> type) {
        List<T> out = new ArrayList<>();
        // Keeps arrival order, which the dialog trigger test relies on.
        for (Event e : events) if (type.isInstance(e)) out.add(type.cast(e));
        return out;
    }

    @Test
    public void countersAreStoredUnderTheStorageVersion() {
        // Nothing is cached before the first network load.
        assertNull(cached(UNREAD));
        assertEquals(2, (int) run(new DialogsCountGetCmd(UNREAD, Source.NETWORK)));
        // After the network count call, REQUESTS is cached too, and two count events have been
        // sent.
        assertEquals(1, (int) cached(REQUESTS));
        assertEquals(2, events(OnDialogsCountChangedEvent.class).size());
        int version = engine.environment().storage().getVersionStorage().getVersion();
        // Saves an UNREAD count of 5 under a version one higher than the storage's own.
        engine.environment().storage().getDialogsStorage().getCountStorage()
                .save(Collections.singletonList(new DialogsCountStorageModel(UNREAD, 5, version + 1)));
        // A count stored under a different version reads as absent.
        assertNull(cached(UNREAD));
    }

    @Test
    public void msgPresenceFetchesOnlyTheMissing() {
        IntArrayList ids = new IntArrayList();
        for (int id : new int[] {1, 2, 4}) ids.add(id);
        // The cache is empty, so nothing comes back.
        assertEquals(0, run(new MsgGetByIdCmd(2, ids, Source.CACHE)).size());
        SparseArray<Msg> msgs = run(new MsgGetByIdCmd(2, ids, Source.NETWORK));
        // Of the ids 1, 2 and 4, the network load returns two.
        assertEquals(2, msgs.size());
        assertEquals("Hi Anna!", msgs.get(1).getBody());
        assertEquals("1,2,4", api.received("messages.getById").get(0).optString("message_ids"));
        // 1 and 2 are loaded now; 4 is another peer's message, so it counts as missing
        assertEquals(2, run(new MsgGetByIdCmd(2, ids, Source.NETWORK)).size());
        assertEquals("4", api.received("messages.getById").get(1).optString("message_ids"));
    }

    @Test
    public void triggersByModelClass() {
        StorageTriggerFactoryImpl factory = new StorageTriggerFactoryImpl(engine.environment().triggerHandler);
        assertNotNull(factory.getTrigger(DialogStorageModel.class));
        assertNotNull(factory.getTrigger(DialogsCountStorageModel.class));
        assertNotNull(factory.getTrigger(AccountInfo.class));
        // Returns null for a class that has no trigger, such as Msg.
        assertNull(factory.getTrigger(Msg.class));
    }

    @Test
    public void dialogTriggerRecountsAndSendsOneEventPerChangedStatus() throws Exception {
        run(new DialogsGetCmd(MAIN, 0, 20));
        // The recount runs after the load returns, so the test polls until both counts are stored.
        await(() -> cached(UNREAD) != null && cached(REQUESTS) != null);
        assertEquals(2, (int) cached(UNREAD));
        assertEquals(1, (int) cached(REQUESTS));
        // A first load records the statuses without reporting them as changes.
        assertTrue(events(OnMsgRequestChangedEvent.class).isEmpty());

        api.find("conversations", "peer_id", 2).put("unread_count", 0);
        api.find("conversations", "peer_id", 3).put("message_request", "accepted");
        api.find("conversations", "peer_id", 2000000001).put("message_request", "rejected");
        run(new DialogsGetCmd(MAIN, 0, 20));
        // Peer 2 set to 0 unread drops UNREAD from 2 to 1, and peer 3 accepted drops REQUESTS from
        // 1 to 0.
        await(() -> cached(UNREAD) == 1 && cached(REQUESTS) == 0);
        List<OnMsgRequestChangedEvent> changed = events(OnMsgRequestChangedEvent.class);
        // One event per changed status, ordered dialog 3 first and then 2000000001.
        assertEquals(2, changed.size());
        assertEquals(3, changed.get(0).getDialogId());
        assertEquals(MsgRequestStatus.PENDING, changed.get(0).getOldStatus());
        assertEquals(MsgRequestStatus.ACCEPTED, changed.get(0).getNewStatus());
        assertEquals(2000000001, changed.get(1).getDialogId());
        assertEquals(MsgRequestStatus.REJECTED, changed.get(1).getNewStatus());
    }

    @Test
    public void accountInfoTriggerReloadsOnTheHandlerThread() {
        List<String> seen = new CopyOnWriteArrayList<>();
        engine.observeEvents().ofType(OnAccountInfoUpdateEvent.class)
                .subscribe(e -> seen.add(Thread.currentThread().getName() + ": " + e.getInfo().getName()));
        assertEquals(new AccountInfo(1, "Anna Petrova"), run(new AccountInfoGetCmd(Source.NETWORK)));
        await(() -> !seen.isEmpty());
        // The update event comes from the trigger handler's own thread, named im-storage-triggers.
        assertEquals(Collections.singletonList("im-storage-triggers: Anna Petrova"), seen);
    }

    @Test
    public void disabledOrShutDownHandlerDoesNothing() {
        StorageTriggerHandler handler = engine.environment().triggerHandler;
        // While the handler is disabled, the dialog load stores nothing in the counters.
        handler.setEnabled(false);
        run(new DialogsGetCmd(MAIN, 0, 20));
        settle();
        assertNull(cached(UNREAD));
        handler.setEnabled(true);
        // Once re-enabled but shut down, the handler still recounts nothing.
        handler.shutdown();
        run(new DialogsGetCmd(MAIN, 0, 20)); // dialog 3 is still PENDING: an active handler recounts REQUESTS
        settle();
        assertNull(cached(REQUESTS));
        assertEquals(new AccountInfo(1, "Anna Petrova"), run(new AccountInfoGetCmd(Source.NETWORK))); // its trigger is dropped
    }

    @Test
    public void botKeyboardRoundTripsAndLaysOutItsRows() {
        List<BotButton> row0 = Arrays.asList(new BotButton("Yes", "{\"a\":1}"), new BotButton("No", null));
        List<BotButton> row1 = Arrays.asList(new BotButton("1", null), new BotButton("2", null), new BotButton("3", "x"));
        BotKeyboard keyboard = new BotKeyboard(new Member(MemberType.GROUP, 7), true, 3, Arrays.asList(row0, row1));
        Parcel parcel = Parcel.obtain();
        keyboard.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The Parcel round trip gives an equal keyboard, and the data position has to be reset to
        // 0 before reading.
        assertEquals(keyboard, BotKeyboard.CREATOR.createFromParcel(parcel));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        keyboard.serializeTo(Serializer.of(new DataOutputStream(bytes)));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // The Serializer round trip over a byte stream also gives an equal keyboard.
        assertEquals(keyboard, BotKeyboard.CREATOR.createFromSerializer(Serializer.of(in)));
        assertEquals(5, keyboard.getFlatButtons().size());
        assertEquals(2, keyboard.getRowCount());
        assertEquals(6, keyboard.getSpanCount());
        // getButtonRow takes a flat button index: 0 and 1 fall in row 0 and 2 to 4 in row 1, so 1,
        // 2 and 4 give the rows shown.
        assertEquals(row0, keyboard.getButtonRow(1));
        assertEquals(row1, keyboard.getButtonRow(2));
        assertEquals(row1, keyboard.getButtonRow(4));
    }
}
