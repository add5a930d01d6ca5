/*
 * Runs one BLE link to a pressure-testing device. It scans and connects through the Ble library,
 * raises the MTU, enables notifications, rebuilds notified bytes into frames and handles each
 * complete frame on the main thread according to its command byte. Every outgoing command goes
 * through sendBytes, which writes only while a device is connected: test configuration, parameter
 * sets, group settings, date, status and history queries. Decoded status is kept in one shared
 * TestSettings object and passed to the data listeners, while device prompts become voice
 * sequences. Configurations are saved through ParamStorage before they are sent, and are loaded
 * again when the device asks for them.
 */
package pressure.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import callback.ConnectCallback;
import callback.DataCallback;
import callback.HistoryCallback;
import callback.ProgressListener;
import callback.ScanCallback;
import callback.SendCallback;
import callback.StateListener;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.BleLog;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.smart.pressure.PressureApp;

import app.pressure.data.BaseConfig;
import app.pressure.data.HistoryData;
import app.pressure.data.LargeConfig;
import app.pressure.data.MediumConfig;
import app.pressure.data.PressureConfig;
import app.pressure.data.SettingsData;
import app.pressure.data.SmallConfig;
import app.pressure.data.TestSettings;

import app.enums.GroupType;
import app.enums.MeasureMode;
import app.enums.TestState;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import util.ByteUtils;
import util.ParamStorage;
import util.VoicePlayer;

/**
 * 蓝牙BLE管理类
 */
public class PressureBleManager {

    /**
     * Log tag for every BleLog call in this class.
     */
    private final String tag = PressureBleManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile PressureBleManager instance;

    /**
     * Built once in initBle with a limit of one connection; all scanning, connecting, MTU, notify
     * and write calls go through it.
     */
    private Ble<BleDevice> bleManager;
    /**
     * Device last reported by onConnectionChanged, cleared only by disconnect. A device that has
     * dropped stays here, but isConnected then returns false, so sendBytes still refuses to write.
     */
    private BleDevice connectedDevice;
    /**
     * Connect listeners are called for failure, timeout, connect and disconnect events;
     * addConnectListener skips a listener already present, and null entries are skipped during
     * dispatch.
     */
    private List<ConnectCallback> connectListeners = new ArrayList<>();
    private List<DataCallback> dataListeners = new ArrayList<>();
    private List<StateListener> stateListeners = new ArrayList<>();

    /**
     * Only one history listener is kept. Each sendHistoryRequest replaces it, and it stays set
     * after the reply arrives.
     */
    private HistoryCallback historyListener;
    /**
     * Bytes of the frame being assembled from notifications. It is cleared on a wrong header byte,
     * after each complete frame and on every new connection.
     */
    private List<Byte> receivedBytes = new ArrayList<>();
    /**
     * Packets sent one at a time, each after a 0xaa or 0xac acknowledgement. pendingCount is the
     * total used to turn the remaining size into a percentage.
     */
    private List<byte[]> pendingPackets = new ArrayList<>();
    private int pendingCount;
    private boolean waitingAck;
    private ProgressListener progressListener;
    /**
     * Bound to the main looper. BLE callbacks post listener calls through it, and handleResponse
     * itself runs on it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by startTimeout 10 s after each 0xaa or 0xac acknowledgement; the next
     * acknowledgement removes and reposts it. If it runs, it clears the pending state first and
     * then reports the escaped error text to progressListener.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            resetTimeout();
            if (progressListener != null) {
                progressListener.onError("\u66f4\u65b0\u56fa\u4ef6\u8d85\u65f6");
            }
        }
    };
    /**
     * Payload length read from the fifth byte of the current frame; -1 until the first fifth byte
     * arrives and reset to -1 on connect. A frame is complete at expectedLength + 5 bytes.
     */
    private int expectedLength = -1;

    private ParamStorage paramStorage;

    private VoicePlayer voicePlayer;

    /**
     * Maps a digit string to the voice entry given to VoicePlayer. speakValue skips any string
     * that has no entry here.
     */
    private Map<String, String> numberNames = new HashMap<>();
    /**
     * Always two decimals, so formatted pressures have the "whole.dd" shape that speakValue splits
     * on.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private boolean sendingPaused;

    /**
     * A single status object overwritten by each 0x01 frame. Data listeners receive this same
     * instance every time, not a copy made here.
     */
    private TestSettings testState = new TestSettings();

    /**
     * Reused list: it is cleared for every 0x05 or 0x06 frame, refilled, and handed to the history
     * listener as is.
     */
    private List<HistoryData> historyRecords = new ArrayList<>();

    /**
     * Every context use in the class goes through this application-wide context, so the singleton
     * holds no activity.
     */
    private static Context appContext() {
        return PressureApp.getInstance().getContext();
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both passed the outer check from building two managers.
     */
    public static PressureBleManager getInstance() {
        if (instance == null) {
            synchronized (PressureBleManager.class) {
                if (instance == null) {
                    instance = new PressureBleManager();
                }
            }
        }

        return instance;
    }

    /**
     * Sets up storage and the voice player first, then the number-to-voice table, and opens the
     * BLE stack last.
     */
    private PressureBleManager() {

        paramStorage = new ParamStorage(appContext());

        voicePlayer = VoicePlayer.create(appContext());
        // The three loops map each key to itself. For example, i = 3 adds "0.3", "3" and "30".
        // Only the dot key maps to a different value.
        for (int i = 1; i <= 9; i++) {
            numberNames.put("0." + i, "0." + i + "");
        }
        for (int i = 0; i <= 9; i++) {
            numberNames.put("" + i, i + "");
        }
        for (int i = 10; i <= 90; i += 10) {
            numberNames.put("" + i, i + "");
        }
        numberNames.put(".", "dot.mp3");

        initBle();
    }

    /**
     * Options: no auto-connect, repeated scan results ignored, 5 s connect timeout, one connection
     * at most, 10 s scan period. Writes, reads and notifications all use the same characteristic
     * UUID under one service UUID.
     */
    private void initBle() {
        bleManager = Ble.options()
                .setLogBleEnable(false)
                .setThrowBleException(true)
                .setAutoConnect(false)
                .setIgnoreRepeat(true)
                .setConnectTimeout(5000L)
                .setMaxConnectNum(1)
                .setScanPeriod(10000L)
                .setUuidService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"))
                .setUuidWriteCha(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))
                .setUuidReadCha(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))
                .setUuidNotifyCha(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"))
                .create(appContext(), new Ble.InitCallback() {
                    // Init failure is only logged, so callers learn nothing; later bleManager
                    // calls run against whatever create returned.
                    @Override
                    public void failed(int errorCode) {
                        BleLog.i(tag, "" + errorCode);
                    }

                    @Override
                    public void success() {
                        BleLog.i(tag, "");
                    }
                });
    }

    /**
     * Shared connect callback passed to bleManager.connect. disconnect cancels it through
     * cancelCallback before each new connect.
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectCancel(BleDevice bleDevice) {
            super.onConnectCancel(bleDevice);
            BleLog.i(tag, "onConnectCancel: " + bleDevice.getBleName());
        }

        // Each connect listener gets onFailed posted to the main thread. A connect timeout, below,
        // is reported the same way, so listeners cannot tell the two apart.
        @Override
        public void onConnectFailed(final BleDevice bleDevice, int connectFailedType) {
            super.onConnectFailed(bleDevice, connectFailedType);
            for (ConnectCallback callback : connectListeners) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(bleDevice);
                        }
                    });
                }
            }
        }

        @Override
        public void onConnectTimeOut(final BleDevice bleDevice) {
            super.onConnectTimeOut(bleDevice);
            BleLog.i(tag, "onConnectTimeOut: " + bleDevice.getBleAddress());
            for (ConnectCallback callback : connectListeners) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(bleDevice);
                        }
                    });
                }
            }
        }

        // Stores the device for every connection change, including disconnects, so isConnected
        // follows the device's own flags.
        @Override
        public void onConnectionChanged(BleDevice bleDevice) {
            connectedDevice = bleDevice;
            for (final ConnectCallback callback : connectListeners) {
                if (callback != null) {
                    // The reset steps sit inside the listener loop. They run once per registered
                    // listener and not at all when no connect listener exists; this also goes for
                    // the voice prompt.
                    if (bleDevice.isConnected()) {
                        // 播放连接成功语音
                        voicePlayer.play("");
                        sendingPaused = false;
                        expectedLength = -1;
                        testState.setDelay(0);
                        testState.setRepeat(0x01);
                        receivedBytes.clear();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onConnected(bleDevice);
                            }
                        });
                    } else if (bleDevice.isDisconnected()) {
                        // On disconnect any pending acknowledgement timeout is dropped, and the
                        // test is marked not running, so the config senders accept changes again.
                        resetTimeout();
                        testState.setEnabled(false);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDisconnected(bleDevice);
                            }
                        });
                    }
                }
            }
        }

        // Notifications are enabled only from the MTU callback, so no frame is read before the MTU
        // request (120) finishes.
        @Override
        public void onReady(BleDevice bleDevice) {
            super.onReady(bleDevice);

            bleManager.setMTU(bleDevice.getBleAddress(), 120, new BleMtuCallback<BleDevice>() {
                @Override
                public void onMtuChanged(BleDevice bleDevice, int mtu, int status) {
                    super.onMtuChanged(bleDevice, mtu, status);
                    BleLog.d(tag, "" + mtu + " -> status:" + status);

                    bleManager.enableNotify(bleDevice, true, new BleNotifyCallback<BleDevice>() {
                        @Override
                        public void onChanged(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                            // Bytes are checked one at a time: positions 1 to 3 must be 0x57, 0x50
                            // and 0x47, or the buffer is emptied. For example, a length byte of 14
                            // completes the frame at 19 bytes.
                            byte[] bytes = characteristic.getValue();
                            // 帧头为 'W' 'P' 'G'，第5个字节为数据长度
                            for (byte dat : bytes) {
                                receivedBytes.add(dat);
                                if (receivedBytes.size() == 1) {
                                    if (receivedBytes.get(0) != 0x57) {
                                        receivedBytes.clear();
                                    }
                                } else if (receivedBytes.size() == 2) {
                                    if (receivedBytes.get(1) != 0x50) {
                                        receivedBytes.clear();
                                    }
                                } else if (receivedBytes.size() == 3) {
                                    if (receivedBytes.get(2) != 0x47) {
                                        receivedBytes.clear();
                                    }
                                } else if (receivedBytes.size() == 5) {
                                    // Masked to unsigned, so a length byte 0xC8 gives 200, not
                                    // -56.
                                    expectedLength = receivedBytes.get(4) & 0xff;
                                }
                                // Because expectedLength + 5 is at least 5, no frame shorter than
                                // five bytes can match, even when expectedLength still holds the
                                // last frame's value.
                                if (expectedLength != -1 && receivedBytes.size() == expectedLength + 5) {
                                    // The bytes are copied out before the buffer is cleared, so
                                    // the posted handler works on its own array while new
                                    // notifications refill the list.
                                    final byte[] resp = ByteUtils.toByteArray(receivedBytes);
                                    receivedBytes.clear();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            handleResponse(resp);
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onNotifySuccess(BleDevice bleDevice) {
                            super.onNotifySuccess(bleDevice);
                            BleLog.i(tag, "onNotifySuccess: " + bleDevice.getBleName());
                        }
                    });
                }
            });
        }

        @Override
        public void onServicesDiscovered(BleDevice bleDevice, BluetoothGatt gatt) {
            super.onServicesDiscovered(bleDevice, gatt);
        }
    };

    /**
     * 请求当前状态
     */
    private void requestStatus() {
        // Writes a zero-length value. sendBytes rejects only a null array, so an empty one is
        // sent. Called 20 ms after a 0x02 request has been answered.
        sendBytes(new byte[]{}, null);
    }

    /**
     * Duplicates are found with contains, that is by equals, so adding the same listener twice
     * still gives one call per event.
     */
    public void addConnectListener(ConnectCallback callback) {
        if (!connectListeners.contains(callback)) {
            connectListeners.add(callback);
        }
    }

    public void removeConnectListener(ConnectCallback callback) {
        connectListeners.remove(callback);
    }

    /**
     * Same rule as for connect listeners; removeDataListener at the end of the class undoes it.
     */
    public void addDataListener(DataCallback callback) {
        if (!dataListeners.contains(callback)) {
            dataListeners.add(callback);
        }
    }

    /**
     * 发送压力测试配置
     * @param conf 配置类
     * @param callback 返回
     */
    public void sendTestConfig(PressureConfig conf, SendCallback callback) {
        // While the device reports a running test, settings are refused before any check or save.
        if (testState.isEnabled()) {
            if (callback != null) {
                callback.onSendFailed("\u5de5\u4f5c\u4e2d\u8bf7\u52ff\u4fee\u6539\u8bbe\u7f6e");
            }
            return;
        }
        // A null config is replaced by a default PressureConfig, which then goes through the same
        // range checks.
        if (conf == null) {
            conf = new PressureConfig();
        }

        // The odd fields (first, third, fifth) must lie in [offsetA, maxK] and the even fields
        // (second, fourth, sixth) in [offsetB, defaultLimit]. The first failing bound stops the
        // send with a message that carries that bound.
        if (conf.getFirstK() > conf.getMaxK() ||
                conf.getThirdK() > conf.getMaxK() ||
                conf.getFifthK() > conf.getMaxK()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u5927\u8bd5\u538b\u538b\u529b" + conf.getMaxK() + "");
            }
            return;
        }

        if (conf.getFirstK() < conf.getOffsetA() ||
                conf.getThirdK() < conf.getOffsetA() ||
                conf.getFifthK() < conf.getOffsetA()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u5c0f\u8bd5\u538b\u538b\u529b" + conf.getOffsetA() + "");
            }
            return;
        }

        if (conf.getSecondK() > conf.getDefaultLimit() ||
                conf.getFourthK() > conf.getDefaultLimit() ||
                conf.getSixthK() > conf.getDefaultLimit()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u957f\u8bd5\u538b\u65f6\u95f4" + conf.getDefaultLimit() + "min");
            }
            return;
        }

        if (conf.getSecondK() < conf.getOffsetB() ||
                conf.getFourthK() < conf.getOffsetB() ||
                conf.getSixthK() < conf.getOffsetB()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u77ed\u8bd5\u538b\u65f6\u95f4" + conf.getOffsetB() + "min");
            }
            return;
        }
        // Saved before the write, so the stored config changes even if the device is not connected
        // or the write fails.
        paramStorage.save(conf);
        // The command is four fixed bytes followed by the config bytes, so cmd is config.length +
        // 4 long.
        byte[] header = new byte[]{0x41, 0x54, 0x31, 0x06};
        byte[] config = conf.toByteArray();
        byte[] cmd = new byte[config.length + 4];
        System.arraycopy(header, 0, cmd, 0, 4);
        System.arraycopy(config, 0, cmd, 4, config.length);
        sendBytes(cmd, callback);
    }

    /**
     * 发送试压参数
     * @param config 配置类
     * @param callback 返回
     */
    public void sendParams(BaseConfig config, SendCallback callback) {
        if (testState.isEnabled()) {
            if (callback != null) {
                callback.onSendFailed("\u5de5\u4f5c\u4e2d\u8bf7\u52ff\u4fee\u6539\u8bbe\u7f6e");
            }
            return;
        }
        if (config == null) {
            if (callback != null) {
                callback.onSendFailed("\u53c2\u6570\u4e0d\u80fd\u4e3a\u7a7a");
            }
            return;
        }

        if (!checkParams(config, callback)) {
            return;
        }

        // Type codes are 1 for MediumConfig, 2 for SmallConfig and 3 for LargeConfig. Any other
        // BaseConfig subclass is not saved and is sent with type 0.
        byte type = 0;
        if (config instanceof MediumConfig) {
            paramStorage.save((MediumConfig) config);
            type = 1;
        } else if (config instanceof SmallConfig) {
            paramStorage.save((SmallConfig) config);
            type = 2;
        } else if (config instanceof LargeConfig) {
            paramStorage.save((LargeConfig) config);
            type = 3;
        }

        // Five-byte header whose last byte is the type code, followed by the config bytes.
        byte[] header = new byte[]{0x41, 0x54, 0x32, 0x11, type};
        byte[] buf = config.toByteArray();
        byte[] cmd = new byte[buf.length + 5];
        System.arraycopy(header, 0, cmd, 0, 5);
        System.arraycopy(buf, 0, cmd, 5, buf.length);
        sendBytes(cmd, callback);
    }

    /**
     * 校验试压参数
     */
    private boolean checkParams(BaseConfig config, SendCallback callback) {

        if (config.getFirstK() > config.getMaxK()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u5927\u8bd5\u538b\u538b\u529b" + config.getMaxK() + "");
            }
            return false;
        }

        if (config.getFirstK() < config.getOffsetA()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u5c0f\u8bd5\u538b\u538b\u529b" + config.getOffsetA() + "");
            }
            return false;
        }

        if (config.getSecondK() > config.getLimitB() || config.getFifthK() > config.getLimitB()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u957f\u8bd5\u538b\u65f6\u95f4" + config.getLimitB() + "min");
            }
            return false;
        }

        if (config.getSecondK() < config.getStep() || config.getFifthK() < config.getStep()) {
            if (callback != null) {
                callback.onSendFailed("\u6700\u77ed\u8bd5\u538b\u65f6\u95f4" + config.getStep() + "min");
            }
            return false;
        }

        // The bound is shown divided by 10. For example, a limit of 25 gives "2.5".
        if (config.getThirdK() > config.getLimit() || config.getSixthK() > config.getLimit()) {
            if (callback != null) {
                callback.onSendFailed("" + config.getLimit() / 10f + "");
            }
            return false;
        }

        if (config.getThirdK() < config.getOffsetB() || config.getSixthK() < config.getOffsetB()) {
            if (callback != null) {
                callback.onSendFailed("" + config.getOffsetB() / 10f + "");
            }
            return false;
        }

        return true;
    }

    /**
     * 发送组别模式设置
     */
    public void sendGroupMode(GroupType type, SendCallback callback) {
        // Only GROUP1 to GROUP3 map to 0x01 to 0x03. Any other value, such as NONE, sends 0.
        if (type == null) {
            if (callback != null) {
                callback.onSendFailed("");
            }
            return;
        }
        byte value = 0;
        if(type == GroupType.GROUP1) {
            value = 0x01;
        } else if(type == GroupType.GROUP2) {
            value = 0x02;
        } else if(type == GroupType.GROUP3) {
            value = 0x03;
        }
        // The fifth byte, 0x01, marks this as the mode setting; sendGroupAlt sends the same frame
        // with 0x02 there.
        byte[] bytes = new byte[]{0x41, 0x54, 0x30, 0x02, 0x01, value};
        sendBytes(bytes, callback);
    }

    /**
     * 发送组别备用设置
     */
    public void sendGroupAlt(GroupType type, SendCallback callback) {
        if (type == null) {
            if (callback != null) {
                callback.onSendFailed("");
            }
            return;
        }
        byte value = 0;
        if(type == GroupType.GROUP1) {
            value = 0x01;
        } else if(type == GroupType.GROUP2) {
            value = 0x02;
        } else if(type == GroupType.GROUP3) {
            value = 0x03;
        }
        byte[] bytes = new byte[]{0x41, 0x54, 0x30, 0x02, 0x02, value};
        sendBytes(bytes, callback);
    }

    /**
     * Removes only the posted timeoutRunnable and leaves other posted work on mainHandler alone.
     */
    private void cancelTimeout() {
        mainHandler.removeCallbacks(timeoutRunnable);
    }

    /**
     * Clears the whole transfer state, so a later progress report is skipped while pendingCount is
     * 0.
     */
    private void resetTimeout() {
        cancelTimeout();
        pendingCount = 0;
        waitingAck = false;
    }

    /**
     * Cancels any earlier post first, so only one timeout is ever pending and each acknowledgement
     * restarts the 10 s window.
     */
    private void startTimeout() {
        cancelTimeout();
        mainHandler.postDelayed(timeoutRunnable, 10000);
    }

    /**
     * 发送历史数据查询
     */
    public void sendHistoryRequest(HistoryCallback callback) {
        // The listener is stored before the write, so the 0x05 or 0x06 reply can be delivered even
        // if the reply arrives before onSendSucceed. The same object also receives the write
        // result as a SendCallback.
        historyListener = callback;
        sendBytes(new byte[]{}, callback);
    }

    /**
     * 查询当前状态
     */
    public void queryState(SendCallback callback) {
        // Sends an empty write; the reply is a device frame that goes to handleResponse, not to
        // this callback.
        sendBytes(new byte[]{}, callback);
    }

    /**
     * 发送字节
     */
    private void sendBytes(byte[] data, final SendCallback callback) {
        // Checks the connection before the null check, so a null array sent while disconnected is
        // reported as not connected.
        if (connectedDevice == null || !isConnected()) {
            if (callback != null) {
                // 【蓝牙未连接】
                callback.onSendFailed("");
            }
            return;
        }

        if (data == null) {
            if (callback != null) {
                callback.onSendFailed("\u6570\u636e\u4e0d\u80fd\u4e3a\u7a7a");
            }
            return;
        }

        BleLog.d(tag, "send:" + ByteUtils.toHexString(data) + " -> length:" + data.length);
        // Both write results are posted to the main thread. A null callback is allowed and then
        // the result is dropped.
        bleManager.write(connectedDevice, data, new BleWriteCallback<BleDevice>() {
            @Override
            public void onWriteFailed(BleDevice bleDevice, final int failedCode) {
                super.onWriteFailed(bleDevice, failedCode);
                BleLog.d(tag, "onWriteFailed");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSendFailed("failedCode:" + failedCode);
                        }
                    }
                });
            }

            @Override
            public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
                BleLog.d(tag, "onWriteSuccess");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSendSucceed();
                        }
                    }
                });
            }
        });

    }

    /**
     * 处理接收到的字节
     */
    private void handleResponse(byte[] bytes) {

        // bytes[0..2] are the header, bytes[3] is the command code and bytes[4] is the payload
        // length; each branch reads fixed offsets from there. A 0x01 frame must hold at least 19
        // bytes, that is a length byte of 14 or more.
        if (bytes[3] == 0x01) {

            // Mode byte: 0 means not running, and 1 or 2 means running in NORMAL or SMART mode.
            // Any other value leaves both the enabled flag and the mode as they were.
            if (bytes[5] == 0x00) {
                testState.setEnabled(false);
                testState.setMode(MeasureMode.NONE);
            } else if (bytes[5] == 0x01) {
                testState.setEnabled(true);
                testState.setMode(MeasureMode.NORMAL);
            } else if (bytes[5] == 0x02) {
                testState.setEnabled(true);
                testState.setMode(MeasureMode.SMART);
            }

            if (bytes[6] == 0x01) {
                testState.setGroup(GroupType.GROUP1);
            } else if (bytes[6] == 0x02) {
                testState.setGroup(GroupType.GROUP2);
            } else if (bytes[6] == 0x03) {
                testState.setGroup(GroupType.GROUP3);
            } else {
                testState.setGroup(GroupType.NONE);
            }

            // State codes 0 to 3 map to the four TestState values. An unknown code keeps the
            // previous state, unlike the group byte above, which falls back to NONE.
            switch (bytes[7]) {
                case 0:
                    testState.setState(TestState.IDLE);
                    break;
                case 1:
                    testState.setState(TestState.TESTING);
                    break;
                case 2:
                    testState.setState(TestState.RESULT_UNQUALIFIED);
                    break;
                case 3:
                    testState.setState(TestState.RESULT_QUALIFIED);
                    break;
                default:
                    break;
            }

            byte value = bytes[8];
            int step = value & 0xff;
            // Read unsigned, so repeat runs from 0 to 255.
            testState.setRepeat(step);

            // p1
            int p1Val = Integer.parseInt(ByteUtils.toHexString(new byte[]{0, 0, bytes[9], bytes[10]}), 16);
            // Two big-endian bytes in hundredths. For example, 0x01 0xF4 is 500, stored as 5.00.
            float p1 = p1Val / 100f;
            testState.setStartPressure(p1);

            // p2
            int p2Val = Integer.parseInt(ByteUtils.toHexString(new byte[]{0, 0, bytes[11], bytes[12]}), 16);
            float p2 = p2Val / 100f;
            testState.setEndPressure(p2);

            // p3
            int p3Val = Integer.parseInt(ByteUtils.toHexString(new byte[]{0, 0, bytes[13], bytes[14]}), 16);
            float p3 = p3Val / 100f;
            testState.setStepPressure(p3);

            // t1
            int ht = bytes[15] & 0xff;
            int mt = bytes[16] & 0xff;
            // The first byte is scaled by 60 and the second is added. For example, 2 and 30 give
            // 150.
            int secTime = ht * 60 + mt;
            testState.setDelay(secTime);

            // t2
            int ht2 = bytes[17] & 0xff;
            int mt2 = bytes[18] & 0xff;
            int secTime2 = ht2 * 60 + mt2;
            testState.setCycles(secTime2);

            // Listeners are called in order on the main thread with the shared testState.
            for (DataCallback callback : dataListeners) {
                if (callback != null) {
                    callback.onData(testState);
                }
            }
        } else if (bytes[3] == 0x02) {
            // The device asks for the stored settings. maxK 16 is written to preferences, and the
            // four configs, or their defaults when nothing is stored, are sent back in a fixed
            // order: pressure, medium, small, large.
            appContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("maxK", 16).apply();
            PressureConfig pressureConfig = paramStorage.load(PressureConfig.class);
            if (pressureConfig == null) {
                pressureConfig = new PressureConfig();
            }
            byte[] pressureBytes = pressureConfig.toByteArray();

            MediumConfig mediumConfig = paramStorage.load(MediumConfig.class);
            if (mediumConfig == null) {
                mediumConfig = new MediumConfig();
            }
            byte[] mediumBytes = mediumConfig.toByteArray();

            SmallConfig smallConfig = paramStorage.load(SmallConfig.class);
            if (smallConfig == null) {
                smallConfig = new SmallConfig();
            }
            byte[] smallBytes = smallConfig.toByteArray();

            LargeConfig largeConfig = paramStorage.load(LargeConfig.class);
            if (largeConfig == null) {
                largeConfig = new LargeConfig();
            }
            byte[] largeBytes = largeConfig.toByteArray();

            byte[] header = new byte[]{0x41, 0x54, 0x33, 0x00};

            // The length byte is cast to byte, which keeps only the low 8 bits of the total.
            header[3] = (byte) (pressureBytes.length + mediumBytes.length + smallBytes.length + largeBytes.length);
            byte[] send = new byte[pressureBytes.length + mediumBytes.length + smallBytes.length + largeBytes.length + 4];
            int start = 0;
            System.arraycopy(header, 0, send, 0, 4);
            start += 4;
            System.arraycopy(pressureBytes, 0, send, start, pressureBytes.length);
            start += pressureBytes.length;
            System.arraycopy(mediumBytes, 0, send, start, mediumBytes.length);
            start += mediumBytes.length;
            System.arraycopy(smallBytes, 0, send, start, smallBytes.length);
            start += smallBytes.length;
            System.arraycopy(largeBytes, 0, send, start, largeBytes.length);
            sendBytes(send, null);

            // The status request goes out 20 ms after the config reply is queued.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestStatus();
                }
            }, 20);
        } else if (bytes[3] == 0x03) {
            // 语音
            if (bytes[5] < 0x0b) {
                // Codes 1 to 10 add a leading entry, a spoken value and a trailing entry; codes
                // 2k-1 and 2k share the value k.00. Bytes are signed, so 0 and codes of 0x80 or
                // more also fall in this branch, hit default and play only the leading entry.
                List<String> voices = new ArrayList<>();
                voices.add("");

                switch (bytes[5]) {
                    case 1:
                        // 语音播放 1.00
                        speakValue(voices, "1.00");
                        voices.add("");
                        break;
                    case 2:
                        speakValue(voices, "1.00");
                        voices.add("");

                        break;
                    case 3:
                        // 语音播放 2.00
                        speakValue(voices, "2.00");
                        voices.add("");

                        break;
                    case 4:
                        speakValue(voices, "2.00");
                        voices.add("");

                        break;
                    case 5:
                        // 语音播放 3.00
                        speakValue(voices, "3.00");
                        voices.add("");

                        break;
                    case 6:
                        speakValue(voices, "3.00");
                        voices.add("");

                        break;
                    case 7:
                        speakValue(voices, "4.00");
                        voices.add("");

                        break;
                    case 8:

                        speakValue(voices, "4.00");
                        voices.add("");

                        break;
                    case 9:

                        speakValue(voices, "5.00");
                        voices.add("");
                        break;
                    case 10:
                        speakValue(voices, "5.00");
                        voices.add("");

                        break;
                    default:
                        break;
                }

                voicePlayer.playSequence(voices);
            } else {
                // Codes 0x0b to 0x0d each play a tip and call onError on every data listener.
                // Higher codes do nothing.
                switch (bytes[5]) {
                    case 0x0b:
                        voicePlayer.playTip("");
                        for (DataCallback callback : dataListeners) {
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                        break;
                    case 0x0c:
                        voicePlayer.playTip("");
                        for (DataCallback callback : dataListeners) {
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                        break;
                    case 0x0d:
                        voicePlayer.playTip("");
                        for (DataCallback callback : dataListeners) {
                            if (callback != null) {
                                callback.onError("");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (bytes[3] == 0x04) {
            // Marks sending as paused and answers at once with an empty write.
            sendingPaused = true;
            sendBytes(new byte[]{}, null);
        } else if (bytes[3] == 0x05) {
            // 历史数据
            historyRecords.clear();
            // The records are cleared even when no history listener is set, so the list never
            // keeps an earlier reply.
            if (historyListener == null) {
                return;
            }
            // The payload after the five-byte header is a series of 3-byte records. For example,
            // 0A 01 2C gives min 10 and value 3.00.
            int length = bytes.length - 5;
            byte[] hbytes = new byte[length];
            System.arraycopy(bytes, 5, hbytes, 0, length);
            // A payload whose length is not a multiple of 3 delivers an empty list instead of a
            // partial one.
            if (length % 3 == 0) {
                for (int i = 0; i < length; i += 3) {
                    HistoryData hd = new HistoryData();
                    hd.setMin(hbytes[i] & 0xff);
                    int valInt = Integer.parseInt(ByteUtils.toHexString(new byte[]{0, 0, hbytes[i + 1], hbytes[i + 2]}), 16);
                    hd.setValue(valInt / 100f);
                    historyRecords.add(hd);
                }
            }
            historyListener.onHistory(historyRecords);
        } else if (bytes[3] == 0x06) {
            // Command 0x06 delivers an empty history list to the listener.
            historyRecords.clear();
            if (historyListener == null) {
                return;
            }
            historyListener.onHistory(historyRecords);
        } else if (bytes[3] == 0x07) {
            // 试压设置信息
            int val1 = bytes[5] & 0xff;
            // Bytes 6 and 9 count as true only when they equal exactly 0x01. The other three bytes
            // are read unsigned, from 0 to 255.
            boolean val2 = bytes[6] == 0x01;
            int val3 = bytes[7] & 0xff;
            int val4 = bytes[8] & 0xff;
            boolean val5 = bytes[9] == 0x01;

            // A zero duration plays a tip and calls onError. The settings are still passed to the
            // state listeners afterward.
            if (val1 == 0) {
                voicePlayer.playTip("");
                for (DataCallback callback : dataListeners) {
                    if (callback != null) {
                        callback.onError("");
                    }
                }
            }
            SettingsData sd = new SettingsData();
            sd.setDuration(val1);
            sd.setAutoStart(val2);
            sd.setInterval(val3);
            sd.setThreshold(val4);
            sd.setEnabled(val5);
            for (StateListener callback : stateListeners) {
                if (callback != null) {
                    callback.onSettings(sd);
                }
            }
        } else if (bytes[3] == 0x08) {
            int length = bytes.length - 5;
            byte[] hbytes = new byte[length];
            System.arraycopy(bytes, 5, hbytes, 0, length);
            ByteUtils.toHexString(hbytes);

        } else if (bytes[3] == 0x0a) {
            // Writes maxK 20, unlike the 16 written for command 0x02. The three bytes are only
            // logged; the first one decides whether the date is sent.
            appContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("maxK", 20).apply();

            int d = bytes[5] & 0xff;
            int m = bytes[6] & 0xff;
            int h = bytes[7] & 0xff;

            BleLog.d(tag, "get:" + d + "-" + m + "-" + h);

            // Returns when the first byte lies in 21 to 99. Below 21 or above 99, the phone's date
            // is sent.
            if (!(d < 21 || d > 99)) {
                return;
            }
            // 日期设置
            Calendar calendar = Calendar.getInstance();
            // Calendar months start at 0, so 1 is added. The year is cut to two digits, so 2031 is
            // sent as 31.
            sendDateTime(calendar.get(Calendar.YEAR) % 100, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        } else if (bytes[3] == (byte) 0xaa) {
            // The next packet is removed before the progress is computed. For example, with 10
            // packets and 7 left, the progress is (10 - 7) * 100 / 10 = 30.
            if (!pendingPackets.isEmpty()) {
                byte[] next = pendingPackets.remove(0);
                sendBytes(next, null);
                if (progressListener != null && pendingCount != 0) {
                    progressListener.onProgress((pendingCount - pendingPackets.size()) * 100 / pendingCount);
                }
            }
            // Restarted even when the queue is empty, so an acknowledgement that arrives after the
            // last packet still arms the 10 s timeout until 0xab ends it.
            startTimeout();
        } else if (bytes[3] == (byte) 0xac) {
            // Works like 0xaa, except that an empty queue is answered with an empty write instead
            // of nothing.
            if (pendingPackets.isEmpty()) {
                sendBytes(new byte[]{}, null);
            } else {
                sendBytes(pendingPackets.remove(0), null);
                if (progressListener != null && pendingCount != 0) {
                    progressListener.onProgress((pendingCount - pendingPackets.size()) * 100 / pendingCount);
                }
            }
            startTimeout();
        } else if (bytes[3] == (byte) 0xab) {
            // Completion clears the count, the acknowledgement flag and the timer before telling
            // the listener.
            resetTimeout();
            if (progressListener != null) {
                progressListener.onComplete();
            }
        }

    }

    /**
     * Each value is cast to one byte, so only values from 0 to 255 are sent unchanged.
     */
    private void sendDateTime(int year, int month, int day) {
        BleLog.d(tag, "set:" + year + "-" + month + "-" + day);
        byte[] bytes = new byte[]{
                0x41, 0x54, 0x71, 0x03,
                (byte) year,
                (byte) month,
                (byte) day
        };
        sendBytes(bytes, null);
    }

    /**
     * 语音播报数字
     */
    private void speakValue(List<String> voices, String value) {
        // The value must contain a dot followed by at least one digit; values[1] is read with no
        // length check. For example, "2.05" adds "2", ".", "0" and "5".
        String[] values = value.split("\\.");

        // Whole parts below 10 are parsed again, so "07" is looked up as "7".
        if (Integer.parseInt(values[0]) < 10) {
            String voice1 = numberNames.get(String.valueOf(Integer.parseInt(values[0])));
            if (!TextUtils.isEmpty(voice1)) {
                voices.add(voice1);
            }
        } else {
            String voice1;
            // From 10 up: a round ten such as "40" is one entry, while "35" becomes "30" then "5".
            // Longer numbers such as "100" have no entry and are skipped.
            if (values[0].endsWith("0")) {
                voice1 = numberNames.get("" + values[0]);
                if (!TextUtils.isEmpty(voice1)) {
                    voices.add(voice1);
                }
            } else {
                voice1 = numberNames.get("" + values[0].substring(0, 1) + "0");
                if (!TextUtils.isEmpty(voice1)) {
                    voices.add(voice1);
                }
                voice1 = numberNames.get(values[0].substring(1, 2));
                if (!TextUtils.isEmpty(voice1)) {
                    voices.add(voice1);
                }
            }
        }
        String voice1;
        // A fraction of "00" adds nothing. Otherwise the dot and the first digit are added, and
        // the second digit is added unless it is 0, so ".50" is spoken as dot, 5.
        if (!values[1].equals("00")) {
            voice1 = numberNames.get(".");
            if (!TextUtils.isEmpty(voice1)) {
                voices.add(voice1);
            }
            voice1 = numberNames.get(values[1].substring(0, 1));
            if (!TextUtils.isEmpty(voice1)) {
                voices.add(voice1);
            }
            if (!values[1].endsWith("0")) {
                voice1 = numberNames.get(values[1].substring(1, 2));
                if (!TextUtils.isEmpty(voice1)) {
                    voices.add(voice1);
                }
            }
        }
    }

    /**
     * 语音播报测试结果
     */
    public void announceResult() {
        // Builds one sequence for five values, each placed between fixed entries: target, start
        // pressure, duration, end pressure, and the drop from start to end. All of it plays in a
        // single playSequence call.
        List<String> voices = new ArrayList<>();
        voices.add("");
        // The ".00" suffix gives a "00" fraction when the value prints without a decimal point, so
        // only its whole part is spoken.
        String pr1 = testState.getTargetPressure() + ".00";
        speakValue(voices, pr1);
        voices.add("");
        String pr2 = decimalFormat.format(testState.getStartPressure());
        speakValue(voices, pr2);
        voices.add("");
        voices.add("");
        // The time difference divided by 60, given a "00" fraction so that no decimals are spoken.
        String pr3 = (testState.getEndTime() - testState.getStartTime()) / 60 + ".00";
        speakValue(voices, pr3);
        voices.add("");
        voices.add("");
        String pr4 = decimalFormat.format(testState.getEndPressure());
        speakValue(voices, pr4);
        voices.add("");
        voices.add("");
        // A rise in pressure makes this negative. The minus sign ends up in the whole part, which
        // then parses below 10.
        String pr5 = decimalFormat.format(testState.getStartPressure() - testState.getEndPressure());
        speakValue(voices, pr5);
        voices.add("");
        voicePlayer.playSequence(voices);
    }

    /**
     * 是否连接
     */
    public boolean isConnected() {
        // Goes by the stored device's own flag and is false before any connection event.
        if (connectedDevice == null) {
            return false;
        }

        return connectedDevice.isConnected();
    }

    /**
     * 开始扫描
     */
    public void startScan(final ScanCallback callback) {
        // A running scan is stopped first, so only the new callback receives results.
        if (bleManager.isScanning()) {
            stopScan();
        }
        bleManager.startScan(new BleScanCallback<BleDevice>() {
            @Override
            public void onScanFailed(int failedCode) {
                // A scan failure reaches the caller only as onStop, so it looks the same as a
                // normal end of scan.
                super.onScanFailed(failedCode);
                BleLog.i(tag, "onScanFailed: " + failedCode);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStop();
                        }
                    });
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStart();
                        }
                    });
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStop();
                        }
                    });
                }
            }

            // Each result is posted separately to the main thread; RSSI and scan record are
            // dropped.
            @Override
            public void onLeScan(final BleDevice bleDevice, int rssi, byte[] scanRecord) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onScan(bleDevice);
                        }
                    });
                }
            }
        });
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        // Passes through to the library, which ends the current scan.
        bleManager.stopScan();
    }

    /**
     * 连接设备
     */
    public void connect(BleDevice device) {
        // A null device is reported at once on the calling thread, not posted. Each connect
        // listener gets onFailed(null).
        if (device == null) {
            for (ConnectCallback callback : connectListeners) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
            return;
        }
        // disconnect runs first, which also cancels connectCallback; bleManager.connect then
        // registers it again for the new device.
        disconnect();

        bleManager.connect(device, connectCallback);
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // A pending attempt is cancelled and a live link is closed; the stored device is cleared
        // either way.
        if (connectedDevice != null) {
            if (connectedDevice.isConnecting()) {
                bleManager.cancelConnecting(connectedDevice);
            } else if (connectedDevice.isConnected()) {
                bleManager.disconnect(connectedDevice);
            }
            connectedDevice = null;
        }

        // Runs even when no device was stored, so callbacks and links held by the library are also
        // released.
        bleManager.cancelCallback(connectCallback);
        bleManager.disconnectAll();
    }

    /**
     * Returns the saved config or a new default. The default is not saved here.
     */
    public PressureConfig getStoredPressureConfig() {
        PressureConfig config = paramStorage.load(PressureConfig.class);
        if (config == null) {
            config = new PressureConfig();
        }
        return config;
    }

    public MediumConfig getStoredMediumConfig() {
        MediumConfig config = paramStorage.load(MediumConfig.class);
        if (config == null) {
            config = new MediumConfig();
        }
        return config;
    }

    public SmallConfig getStoredSmallConfig() {
        SmallConfig config = paramStorage.load(SmallConfig.class);
        if (config == null) {
            config = new SmallConfig();
        }
        return config;
    }

    public LargeConfig getStoredLargeConfig() {
        LargeConfig config = paramStorage.load(LargeConfig.class);
        if (config == null) {
            config = new LargeConfig();
        }
        return config;
    }

    /**
     * 移除指定数据监听器
     */
    public void removeDataListener(DataCallback callback) {
        // Removes the callback by equals; nothing happens if it was never added.
        dataListeners.remove(callback);
    }
}
