/*
 * Sends commands whose reply arrives from the device as many packets, and reassembles that reply.
 * ReadMassDataCmd.execute writes the command bytes through the subclass's writeCmd and puts its
 * listener in a static notifying slot. The listener's receivedOnePacket then stores each packet by
 * index, and on the final packet it validates the data and either hands over the map or starts a
 * retry. Queued commands share one static FIFO on the main looper and run one at a time, each
 * guarded by a timeout runnable. Success, failure and timeout all call queuedCmdExecuteSucceed,
 * which pops the finished command and starts the next one. A transaction groups queued command ids
 * and fires a callback once every member has finished after endTransaction.
 */
package com.jaltatec.library.ble.operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.jaltatec.library.ble.BleGoogleManager;
import com.jaltatec.library.ble.protocol.EMBleManager;
import com.jaltatec.library.utils.zhy.L;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

/**
 * Base of ble operations, each child should implement writeCmd
 *
 */
public abstract class BleOperation {
    
    protected Context mContext;
    protected BleGoogleManager bleManager;

    public BleOperation(Context context, BleGoogleManager bleManager) {
        this.bleManager = bleManager;
        mContext = context;
    }

    /**
     *
     * When receive data from ble, if data is larger than one ble packet,
     * it will be received in many packets
     *
     * @param cmd
     */
    protected void writeCmdOfReadMassData(byte[] cmd, OnMassDataListener massDataListener) {
        // Runs the command at once, outside the queue. isInQueue stays false, so receivedOnePacket
        // neither changes the shared timeout nor advances the queue, and a retry of this command
        // also executes directly.
        new ReadMassDataCmd(cmd, this, massDataListener).execute();
    }

    protected void writeCmdOfReadMassDataInQueue(byte[] cmd, OnMassDataListener massDataListener) {
        // Appends the command behind earlier mass data commands; it starts immediately only if the
        // queue was empty.
        new ReadMassDataCmd(cmd, this, massDataListener).addIntoQueue();
    }

    protected void writeCmdOfReadMassDataInTransaction(byte[] cmd, OnMassDataListener massDataListener) {
        // Queues the command and, while a transaction id set exists, also records it as a member.
        // If the transaction is still begun, addIntoQueue has already joined it, and adding the
        // same id to the Set again changes nothing.
        new ReadMassDataCmd(cmd, this, massDataListener).addIntoTransaction();
    }

    public BleGoogleManager getBleManager() {
        return bleManager;
    }

    /**
     * Sends the raw command bytes to the device; ReadMassDataCmd.execute calls it on every run,
     * retries included.
     */
    protected abstract void writeCmd(byte[] cmd);

    /**
     * Reassembles a multi-packet reply. Subclasses parse each packet's amount, index and payload
     * and decide when the transfer ends and whether it is complete. The base class stores the
     * payloads and drives the queue's timeout and its advance to the next command.
     */
    public abstract static class OnMassDataListener {
        
        /**
         * Per-packet time allowances by packet-amount band, used by getTimeoutMills; larger
         * transfers get less time per packet.
         */
        private static final int ONE_PACKET_TIMEOUT_MILLS_10 = 100;
        private static final int ONE_PACKET_TIMEOUT_MILLS_100 = 80;
        private static final int ONE_PACKET_TIMEOUT_MILLS_1000 = 40;
        private static final int ONE_PACKET_TIMEOUT_MILLS_5000 = 30;
        private static final int ONE_PACKET_TIMEOUT_MILLS_ELSE = 20;
        /**
         * packetAmount and packetIndex are overwritten from every packet. receivedPacketsCount
         * counts packets since the last cleanUp and is what marks the first packet.
         */
        protected int packetAmount, packetIndex, receivedPacketsCount = 0;
        /**
         * Payloads are keyed by packet index, so out-of-order packets land in place and a repeated
         * index overwrites the earlier payload.
         */
        private SparseArray<byte[]> allPacketsMap = new SparseArray<>();
        /**
         * The command that last executed with this listener. It is null until execute binds it,
         * and a retry clone rebinds itself when it executes.
         */
        private ReadMassDataCmd massCmd;
        /**
         * A single slot shared by all listeners; it holds the listener of the most recently
         * executed command.
         */
        private static OnMassDataListener notifyingMassDataListener;
        private EMBleManager.IDataListener dataCallback;

        public OnMassDataListener setDataCallback(EMBleManager.IDataListener callback) {
            dataCallback = callback;
            return this;
        }

        public EMBleManager.IDataListener getDataCallback() {
            // A missing callback only produces a warning in debug builds; the caller still
            // receives null.
            if (L.isDebug && dataCallback == null) {
                L.w("data callback is null !");
            }
            return dataCallback;
        }
        
        public void setMassCmd(ReadMassDataCmd massCmd) {
            this.massCmd = massCmd;
        }
        
        protected abstract int getPacketAmount(byte[] data);

        /**
         * 每个包都携带packetIndex，所以不用考虑按顺序收包的问题
         */
        protected abstract int getPacketIndex(byte[] data);

        protected abstract byte[] getWorkData(byte[] data);

        protected abstract boolean isTransferFinished(byte[] data);

        protected abstract void allPacketsReceived(SparseArray<byte[]> packetMap);

        protected abstract boolean validateData(byte[] data);

        /**
         * Subclasses return false to keep the command's default timeout instead of the size-based
         * one.
         */
        protected boolean shouldSetAccurateTimeout() {
            return true;
        }

        public static OnMassDataListener getNotifyingMassDataListener() {
            return notifyingMassDataListener;
        }

        public static void setNotifyingMassDataListener(OnMassDataListener notifyingMassDataListener) {
            OnMassDataListener.notifyingMassDataListener = notifyingMassDataListener;
        }

        /**
         * do this for retry ble mass data cmd
         */
        public void cleanUp() {
            // packetAmount and packetIndex are left as they are. Only the count and the map need
            // resetting, because the count decides which packet is treated as the first.
            receivedPacketsCount = 0;
            allPacketsMap.clear();
        }

        public void receivedOnePacket(byte[] data) {
            // The count is incremented before parsing, so the first packet sees a count of 1.
            receivedPacketsCount ++;
            packetIndex = getPacketIndex(data);
            packetAmount = getPacketAmount(data);
            // Only the first packet carries the information needed to size the timeout. A direct
            // (not queued) read leaves the queued command's timeout alone.
            if (receivedPacketsCount == 1 && shouldSetAccurateTimeout() && massCmd != null && massCmd.isInQueue) {
                // replace the default timeout by one computed from the packet amount
                int accurateTimeout = getTimeoutMills(packetAmount);
                // Removing first prevents the default timeout and the new one from both firing,
                // since they share one runnable. For example, 50 packets fall in the ≤100 band: 80
                // × 50 × 2 = 8000 ms replaces ReadMassDataCmd's 10 s default.
                MassDataCmd.removeTimeoutCallback();
                MassDataCmd.addTimeoutCallback(accurateTimeout);
                if (L.isDebug) {
                    L.i("remove default timeout, add timeout=%d, packetAmount=%d, cmdId=%d, listener=%s",
                            accurateTimeout, packetAmount, massCmd.cmdId, this.getClass());
                }
            }
            // The payload is stored before the end check, so the final packet's payload is
            // included in the map passed to allPacketsReceived.
            allPacketsMap.put(packetIndex, getWorkData(data));
            if (isTransferFinished(data)) {
                // The timeout is cancelled before validation, so it cannot fire while
                // allPacketsReceived or a retry runs.
                if (massCmd != null && massCmd.isInQueue) {
                    MassDataCmd.removeTimeoutCallback(); // 传输结束，取消超时
                }

                if (validateData(data)) {
                    if (L.isDebug) {
                        L.i("all packet received, listener=%s, packetAmount=%d", this.getClass(), packetAmount);
                    }
                    // 交给子类处理成功数据
                    allPacketsReceived(allPacketsMap);
                } else {
                    if (L.isDebug) {
                        if (massCmd != null && massCmd.isInQueue) {
                            L.w("lost packet(packetAmount=%d, packetIndex=%d, receivedPacketsCount=%d), " +
                            		"listener=%s in queue, simply let the cmd succeed, so can continue execute next cmd",
                                    packetAmount, packetIndex, receivedPacketsCount, this.getClass());
                        } else {
                            L.w("lost packet(packetAmount=%d, packetIndex=%d, receivedPacketsCount=%d), listener=%s not in queue",
                                    packetAmount, packetIndex, receivedPacketsCount, this.getClass());
                        }
                    }
                    // For a queued command, the retry clone goes to the queue tail. The failing
                    // command is still popped below, so the retry waits behind any commands
                    // already queued. For a direct command, the retry writes at once.
                    if (massCmd != null) {
                        massCmd.retryMassDataCmd();
                    }
                }
                // Resets after both success and failure, so the next transfer starts from an empty
                // map and a count of 0.
                cleanUp();
                if (massCmd != null && massCmd.isInQueue) {
                    if (L.isDebug) {
                        L.d("listener=%s is in mass data queue, will call method MassDataCmd.queuedCmdExecuteSucceed()", this.getClass());
                    }
                    // A failed transfer also counts as finished here, so the queue moves on to its
                    // next command instead of waiting for the timeout.
                    MassDataCmd.queuedCmdExecuteSucceed();
                }
            }
        }
        
        /**
         * Worked values: 10 packets → 100×10×2 = 2000 ms; 1000 → 40×1000×2 = 80000 ms; 6000 →
         * 20×6000×2 = 240000 ms. An amount of 0 gives 0 ms, which makes the posted timeout run as
         * soon as possible.
         */
        private int getTimeoutMills(int packetAmount) {
            int oneTimeoutMills;
            if (packetAmount <= 10) {
                oneTimeoutMills = ONE_PACKET_TIMEOUT_MILLS_10; // 10包以内的数据 ms
            } else if (packetAmount <= 100) {
                oneTimeoutMills = ONE_PACKET_TIMEOUT_MILLS_100;
            } else if (packetAmount <= 1000) {
                oneTimeoutMills = ONE_PACKET_TIMEOUT_MILLS_1000;
            } else if (packetAmount <= 5000) {
                oneTimeoutMills = ONE_PACKET_TIMEOUT_MILLS_5000;
            } else {
                oneTimeoutMills = ONE_PACKET_TIMEOUT_MILLS_ELSE;
            }
            // 两倍时间
            return oneTimeoutMills * packetAmount * 2;
        }
    }

    /**
     * Base of commands run through one process-wide queue. The queue, handler, timeout runnable,
     * id counter and transaction state are all static, so every command and every BleOperation
     * shares them.
     */
    public abstract static class MassDataCmd implements Cloneable {
        /**
         * Two minutes. getTimeoutMillis uses this value when timeoutMillis is 0, which is the case
         * after the no-argument constructor.
         */
        public static final int MASS_CMD_TIMEOUT_MILLIS = 2 * 60 * 1000;
        protected boolean isInQueue, isInTransaction;
        protected int timeoutMillis;
        /**
         * Each new instance takes the next id. clone copies the id, so buildRetryMassCmd assigns a
         * fresh one.
         */
        int cmdId = generateCmdId();

        public MassDataCmd() {
        }

        public MassDataCmd(int timeoutMillis) {
            this();
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Ids start again at 1 after cleanUp.
         */
        private static int globalCmdId = 0;
        public static int generateCmdId() {
            return ++globalCmdId;
        }

        public int getTimeoutMillis() {
            return timeoutMillis != 0 ? timeoutMillis : MASS_CMD_TIMEOUT_MILLIS;
        }

        public int getCmdId() {
            return cmdId;
        }

        public abstract void execute();

        /**
         * Does nothing by default. Timeouts and failed transfers call it, so a command without an
         * override is simply dropped.
         */
        public void retryMassDataCmd() {
        }

        /**
         * The head of this queue is the running command. The queue also serves as the lock for
         * queue and transaction changes.
         */
        private static final Queue<MassDataCmd> massDataCmdQueue = new LinkedList<MassDataCmd>();
        /**
         * Uses the main looper, so queued commands execute and timeouts fire on the main thread.
         */
        private static Handler mHandler = new Handler(Looper.getMainLooper());
        private static MassDataCmdCallback transactionCallback;
        private static Set<Integer> transactionCmdIds;
        private static boolean isTransactionBegan;

        /**
         * Resets all shared state, removes any pending timeout and restarts id numbering at 1;
         * execute runnables that were already posted are not removed.
         */
        public static void cleanUp() {
            globalCmdId = 0;
            massDataCmdQueue.clear();
            transactionCmdIds = null;
            transactionCallback = null;
            isTransactionBegan = false;
            removeTimeoutCallback();
        }

        public static void beginTransaction() {
            // A second begin only logs a warning. The id set is then replaced, so members of an
            // unfinished earlier transaction are forgotten.
            if (isTransactionBegan || transactionCmdIds != null) {
                L.w("Only support one transaction yet.");
            }
            if (L.isDebug) {
                L.i("begin mass data cmd transaction");
            }
            isTransactionBegan = true;
            transactionCmdIds = new HashSet<>();
        }

        /**
         * Stops auto-joining. The callback fires when the id set empties, at once if every member
         * already finished.
         */
        public static void endTransaction(final MassDataCmdCallback callback) {
            isTransactionBegan = false;
            transactionCallback = callback;
            if (L.isDebug) {
                L.i("end mass data cmd transaction, cmdIds=%s", transactionCmdIds);
            }
            synchronized (massDataCmdQueue) {
                // An empty set means every member has already been popped, or none ever joined.
                // The callback has to fire here, because queuedCmdExecuteSucceed reports
                // completion only once the transaction is no longer begun.
                if (transactionCmdIds != null && transactionCmdIds.size() == 0) {
                    transactionCmdIds = null;
                    if (callback != null) {
                        callback.onTransactionFinish();
                    }
                }
            }
        }

        public void addIntoTransaction() {
            addIntoQueue();
            synchronized (massDataCmdQueue) {
                // The command joins only while an id set exists, that is, after beginTransaction
                // and before the transaction finishes; otherwise it is only queued.
                if (transactionCmdIds != null) {
                    addIntoTransactionImpl();
                }
            }
        }

        private void addIntoTransactionImpl() {
            transactionCmdIds.add(cmdId);
            // This flag is copied into a retry clone, which then rejoins the transaction through
            // addIntoTransaction.
            isInTransaction = true;
            if (L.isDebug) {
                L.i("mass data cmd(cmdId=%d) added into transaction", cmdId);
            }
        }

        public void addIntoQueue() {
            synchronized (massDataCmdQueue) {
                massDataCmdQueue.add(this);
                isInQueue = true;
                if (L.isDebug) {
                    L.i("addMassDataCmd2Queue: cmdId=%d, cmd=%s, size=%d", cmdId, this.getClass(), massDataCmdQueue.size());
                }
                // While a transaction is begun, every queued command joins it, whichever add
                // method was used.
                if (isTransactionBegan) {
                    addIntoTransactionImpl();
                }
                // A size of 1 means the queue was empty and nothing is running, so this command
                // starts now; otherwise it waits for queuedCmdExecuteSucceed.
                if (massDataCmdQueue.size() == 1) {
                    executeFirstCmdInQueue();
                }
            }
        }

        public Class getListenerClass() {
            Class cls = null;
            if (this instanceof ReadMassDataCmd) {
                // The listener class is used only in log messages; commands of other types give
                // null.
                cls = ((ReadMassDataCmd) this).getMassDataListener().getClass();
            } else {
                if (L.isDebug) {
                    L.w("cmd class =%s, not kindof ReadMassDataCmd, no listener", this.getClass());
                }
            }
            return cls;
        }

        /**
         * Called on success, on a failed transfer and on timeout alike; it pops the running head
         * and starts the next command.
         */
        public static void queuedCmdExecuteSucceed() {
            synchronized (massDataCmdQueue) {
                if (massDataCmdQueue.size() == 0) {
                    if (L.isDebug) {
                        L.w("Illegal State:cmd execute succeed ,but massDataCmdQueue size=0 before remove the cmd !!!!!!!!!");
                    }
                    return;
                }
                MassDataCmd cmd = massDataCmdQueue.element();
                massDataCmdQueue.remove();
                if (L.isDebug) {
                    L.i("mass data cmd(id=%d) execute succeed, listener=%s, left cmd size=%d", cmd.getCmdId(), cmd.getListenerClass(),
                            massDataCmdQueue.size());
                }
                if (transactionCmdIds != null) {
                    transactionCmdIds.remove(cmd.getCmdId());
                    // While the transaction is still begun, more commands may join it.
                    if (transactionCmdIds.size() == 0 && !isTransactionBegan) {
                        if (L.isDebug) {
                            L.i("mass data cmd transaction finished");
                        }
                        // The set is cleared before the callback runs, so the callback can begin a
                        // new transaction without triggering the one-transaction warning.
                        transactionCmdIds = null;
                        if (transactionCallback != null) {
                            transactionCallback.onTransactionFinish();
                        }
                    }
                }
                // Each start posts a fresh timeout. The receive and timeout paths above have
                // already removed or run the previous one.
                if (massDataCmdQueue.size() > 0) {
                    executeFirstCmdInQueue();
                }
            }
        }

        private static void executeFirstCmdInQueue() {
            final MassDataCmd cmd = massDataCmdQueue.element();
            if (L.isDebug) {
                L.i("exec mass data cmd(id=%d), listener=%s, default timeout=%d second", cmd.getCmdId(), cmd.getListenerClass(),
                        cmd.getTimeoutMillis() / 1000);
            }
            // Execution is posted to run later on the main thread, while the timeout is armed
            // immediately below.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cmd.execute();
                }
            });
            addTimeoutCallback(cmd.getTimeoutMillis());
        }

        public static void addTimeoutCallback(int millis) {
            // Posting the runnable twice schedules it twice; removeTimeoutCallback drops every
            // pending copy.
            mHandler.postDelayed(onMassDataCmdTimeout, millis);
        }

        public static void removeTimeoutCallback() {
            mHandler.removeCallbacks(onMassDataCmdTimeout);
        }

        private static Runnable onMassDataCmdTimeout = new Runnable() {
            @Override
            public void run() {
                // A retry runs first, which may append a clone to the queue tail. The timed-out
                // head is then popped, so a timeout never stalls the queue.
                if (massDataCmdQueue.size() > 0) {
                    MassDataCmd cmd = massDataCmdQueue.element();
                    if (L.isDebug) {
                        L.e("mass data cmd timeout cmd=%s, listener=%s",
                                cmd.getClass(), cmd.getListenerClass());
                    }
                    cmd.retryMassDataCmd();
                } else {
                    if (L.isDebug) {
                        L.e("mass data cmd execute timeout, and cmd queue size=0");
                    }
                }
                if (L.isDebug) {
                    L.e("cmd timeout, simply let the cmd succeed, so can continue execute next cmd");
                }
                MassDataCmd.queuedCmdExecuteSucceed();
            }
        };
    }

    /**
     * Writes a request through a BleOperation and collects the reply with an OnMassDataListener.
     * Retries are shallow clones that share the same command bytes, operation and listener.
     */
    public static class ReadMassDataCmd extends MassDataCmd {
        /**
         * The default is 10 s. For a queued command, receivedOnePacket replaces it with the
         * size-based value once the first packet arrives.
         */
        private static final int READ_MASS_CMD_TIMEOUT_MILLIS = 10 * 1000;
        /**
         * execCount counts executions and is copied into clones. Together with failedRetryCount it
         * limits the whole retry chain.
         */
        private int failedRetryCount = 1, execCount;
        private OnMassDataListener massDataListener;
        private BleOperation bleOperation;
        private byte[] cmd;

        // 注意clone问题
        public ReadMassDataCmd(byte[] cmd, BleOperation operation, OnMassDataListener listener) {
            this.cmd = cmd;
            bleOperation = operation;
            massDataListener = listener;
            timeoutMillis = READ_MASS_CMD_TIMEOUT_MILLIS;
        }

        public ReadMassDataCmd(byte[] cmd, BleOperation operation, OnMassDataListener listener, int failedRetryCount) {
            this(cmd, operation, listener);
            this.failedRetryCount = failedRetryCount;
        }

        public ReadMassDataCmd(byte[] cmd, int timeoutMillis, BleOperation operation, OnMassDataListener listener) {
            this(cmd, operation, listener);
            this.timeoutMillis = timeoutMillis;
        }


        @Override
        public void execute() {
            // The command claims the shared notifying slot and binds itself to the listener before
            // writing, so the reply's packets reach this command's listener.
            OnMassDataListener.setNotifyingMassDataListener(massDataListener);
            massDataListener.setMassCmd(this);
            bleOperation.writeCmd(cmd);
            execCount++;
        }

        public boolean shouldRetry() {
            // Example with the default failedRetryCount of 1: the first run makes execCount 1, and
            // 1−1 ≥ 0 allows a retry. The clone inherits execCount 1 and its run makes it 2, so
            // 1−2 < 0 stops further retries, giving two runs in total.
            return failedRetryCount - execCount >= 0;
        }

        @Override
        public void retryMassDataCmd() {
            // 尝试retry，这里是直接重新执行的
            if (shouldRetry()) {
                ReadMassDataCmd newCmd = buildRetryMassCmd(this);
                if (newCmd != null) {
                    if (L.isDebug) {
                        L.w("listerner=%s will try again, old cmdId=%d, new cmdId=%d", getMassDataListener().getClass(),
                                cmdId, newCmd.cmdId);
                    }
                    // The clone keeps the original's flags, so it re-enters the same way: through
                    // the transaction, the queue, or immediate execution.
                    if (newCmd.isInTransaction) {
                        newCmd.addIntoTransaction();
                    } else if (newCmd.isInQueue) {
                        newCmd.addIntoQueue();
                    } else {
                        newCmd.execute();
                    }
                }
            }
        }

        // 注意clone问题
        private ReadMassDataCmd buildRetryMassCmd(ReadMassDataCmd originCmd) {
            ReadMassDataCmd cmd = null;
            try {
                // A shallow copy: the clone shares the listener and the command array and keeps
                // execCount and the flags; only cmdId is replaced.
                cmd = (ReadMassDataCmd) originCmd.clone();
                cmd.cmdId = MassDataCmd.generateCmdId();
                // Clears the packets gathered by the failed attempt before the retry runs.
                cmd.massDataListener.cleanUp();
            } catch (CloneNotSupportedException e) {
                // MassDataCmd implements Cloneable, so this branch is not expected. If it is
                // taken, null is returned and no retry is made.
                e.printStackTrace();
            }
            return cmd;
        }

        public byte[] getCmd() {
            return cmd;
        }

        public OnMassDataListener getMassDataListener() {
            return massDataListener;
        }

        public BleOperation getBleOperation() {
            return bleOperation;
        }
    }

    /**
     * Called once per transaction: when its last member is popped after endTransaction, or during
     * endTransaction if no members remain.
     */
    public interface MassDataCmdCallback {
        void onTransactionFinish();
    }
}
