package com.vk.im.engine.commands.messages;

import com.vk.im.engine.models.Direction;
import com.vk.im.engine.models.Source;

/** Which messages of a dialog to get: count of them before (from the newest by default) or after a message id, from where. */
public class MsgHistoryGetArgs {
    int dialogId;
    /**
     * The start is Integer.MAX_VALUE so that, with BEFORE, history begins at the dialog's newest
     * message.
     */
    int startMsgId = Integer.MAX_VALUE;
    Direction direction = Direction.BEFORE;
    int count = 20;
    Source source = Source.CACHE;

    public static class Builder extends MsgHistoryGetArgs {
        public Builder setDialogId(int id) {
            dialogId = id;
            return this;
        }

        public Builder setStartMsgId(int id, Direction direction) {
            startMsgId = id;
            this.direction = direction;
            return this;
        }

        public Builder setCount(int count) {
            this.count = count;
            return this;
        }

        public Builder setSource(Source source) {
            this.source = source;
            return this;
        }

        public MsgHistoryGetArgs build() {
            // The builder is the args object itself, so setters called after build also change the
            // args it returned.
            return this;
        }
    }
}
