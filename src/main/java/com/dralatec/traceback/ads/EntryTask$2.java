/*
 * Listener that waits on the NetworkStateReceiver while offline. It removes itself first so it
 * fires once, then retries the same handler and factory through runTask.
 */
package com.dralatec.traceback.ads;

final class EntryTask$2 implements ThrowingTask {

    private EntryTask task;
    private PayloadHandler handler;
    private EntryStore.EntryFactory factory;

    EntryTask$2(EntryTask task, PayloadHandler handler, EntryStore.EntryFactory factory){
        this.task = task;
        this.handler = handler;
        this.factory = factory;
    }

    @Override
    public void execute() {
        task.store.networkReceiver.removeListener(this);
        task.store.runTask(handler, factory);
    }
}
