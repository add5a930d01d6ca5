/*
 * Bridges a Flutter UI to a Bluetooth pressure-test device through a singleton that registers one
 * platform channel per feature. Most of these channels are method channels that the Flutter side
 * calls: list devices, connect, choose mode and group, send settings, fetch history, check the
 * adapter and connection, and detach listeners. Connecting attaches a shared data listener, which
 * turns each device reading into JSON and pushes it back to Flutter on the intelligent channel, or
 * pushes a final result plus history on the result channel. Scan results, device readings and the
 * chosen mode type are kept in shared fields and preferences, so later calls depend on earlier
 * ones.
 */
package io.flutter.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.entry.IntelligentSettingEntry;
import io.flutter.plugins.entry.PressureSettingEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.enums.GroupType;
import app.enums.MeasureMode;

import app.pressure.data.BaseConfig;
import app.pressure.data.HistoryData;
import app.pressure.data.PressureConfig;
import app.pressure.data.TestSettings;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import callback.ConnectCallback;
import callback.DataCallback;
import callback.HistoryCallback;
import callback.ScanCallback;
import callback.SendCallback;

import pressure.ble.PressureBleManager;

import com.google.gson.Gson;

import util.ToastUtil;

public class BTConnection {
    private static final String TAG = "BTConnection";
    /****************************以下为头部属性区域*****************************
     *********************************************************************/
    /*实例*/
    private static BTConnection mBTConnection;
    /*管道*/
    private static final String CHANNEL_PRESSURE = "blue.flutter.io/pressure";//正常-测试获取值
    private static final String CHANNEL_INTELLIGENT = "blue.flutter.io/intelligent";//智能-获取设置值
    private static final String CHANNEL_INTELLIGENT_SETTING = "blue.flutter.io/intelligentSetting";//智能-接收发送值
    private static final String CHANNEL_PRESSURE_SETTING = "blue.flutter.io/pressureSetting";//正常-接收发送值
    private static final String CHANNEL_INTELLIGENT_RESULT = "blue.flutter.io/intelligent_result";//智能-返回值
    /**
     * Channel on which Flutter asks for the stored history list.
     */
    private static final String CHANNEL_HISTORY_RESULT = "blue.flutter.io/history_result";
    private static final String CHANNEL_PRESSURE_OPEN = "blue.flutter.io/blueConnectionOpen";//蓝牙-是否打开
    private static final String CHANNEL_PRESSURE_OPEN_SETTING = "blue.flutter.io/blueConnectionOpenSetting";//蓝牙-打开设置
    private static final String CHANNEL_PRESSURE_STATUS = "blue.flutter.io/blueConnectionStatus";//蓝牙-连接设备状态
    private static final String CHANNEL_STOP_VOICE = "blue.flutter.io/blueConnectionStopVoice";//蓝牙-停止语音
    private static final String CHANNEL_UN_REGISTER = "blue.flutter.io/unRegister";//蓝牙-反注册

    /*扫描设备列表*/
    private List<BleDevice> devices = new ArrayList<>();
    private List<String> blueList = new ArrayList<>();
    /*智能-设置参数封装类*/
    private BaseConfig mSmartBaseSetting;
    /*正常-设置参数封装类*/
    private PressureConfig mNormalSetting;
    /*蓝牙工具类*/
    private BluetoothAdapter mBluetoothAdapter;

    /*图表值*/
    private int times;
    /**
     * Last readings copied from the device in the data callback and overwritten on every reading.
     */
    private float pressure_start, pressure_real, pressure_end;
    /**
     * realTime holds the device delay in seconds; min and sec are its split, for example 125 gives
     * min 2 and sec 5.
     */
    private int totalTime, realTime, min, sec;
    /*上下文*/
    private Activity mActivity;
    private Context mContext;
    private BinaryMessenger mMessenger;
    private EventChannel eventChannel;
    private MethodChannel methodChannel_pressure;
    private MethodChannel methodChannel_intelligent;
    private MethodChannel methodChannelIntelligentSetting;
    private MethodChannel methodChannelPressureSetting;
    private MethodChannel methodChannelOpen;
    private MethodChannel methodChannelOpenSetting;
    private MethodChannel methodChannelStopVoice;
    private MethodChannel methodChannel_intelligent_result;
    private MethodChannel methodChannel_history_result;
    private MethodChannel methodChannelStatus;
    private MethodChannel methodChannelUnRegister;
    private Map<String, String> map;
    /**
     * Shared by the scan callback, which replaces both objects on each scanned device, so they
     * only ever hold the most recent one-device payload.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    /****************************以下为核心区域*********************************
     *********************************************************************/

    /**
     * 获取实例
     */
    public static BTConnection getInstance(BinaryMessenger registrar) {
        // Lazy singleton with a second null check under the class lock, so two threads racing on
        // the first call still build only one instance. The messenger from the first call is the
        // one kept; messengers passed on later calls are ignored.
        if (mBTConnection == null) {
            //同步锁
            synchronized (BTConnection.class) {
                if (mBTConnection == null) {
                    // The constructor registers every channel handler on this messenger, so
                    // creating the instance is what makes the Flutter channels live.
                    mBTConnection = new BTConnection(registrar);
                }
            }
        }

        return mBTConnection;
    }

    /**
     * 构造方法
     */
    private BTConnection(BinaryMessenger registrar) {
        mMessenger = registrar;
        // Application context is used for system services, so the connection does not hold any
        // Activity.
        mContext = MyApplication.getAppContext();
        // init must run first because it sets mBluetoothAdapter, which the list and adapter-status
        // handlers read when they are called.
        init();
        // Registers the device-selection channel. Its index refers to the devices list that
        // blueScan fills, so a scan has to come before a selection.
        getValue();
    }

    /*****************************蓝牙设备*********************************/
    private void blueConnect() {
        // This channel is created locally and not kept in a field; the messenger keeps its handler
        // registered.
        new MethodChannel(mMessenger, "blue.flutter.io/blueConnection").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                Log.d(TAG, "onMethodCall: " + call.method);
                if (call.method.equals("getBlueList")) {
                    Log.d(TAG, "onMethodCall:getBlueList:  " + mBluetoothAdapter.isEnabled());
                    // The adapter state is read at call time, so the reply follows the current
                    // Bluetooth switch and not the state at startup.
                    if (mBluetoothAdapter.isEnabled()) {
                        blueScan(result);
                    } else {
                        // With Bluetooth off, Flutter gets an empty JSON array string, the same
                        // shape as a scan reply with no devices.
                        result.success(new JSONArray().toString());
                    }
                }

            }
        });
    }

    /**
     * Starts a scan that answers Flutter's getBlueList call with at most one device. The first
     * matching device is sent back as a one-element JSON array and stored in devices; the
     * "blueScan" preference then closes the gate for the rest of the scan.
     */
    private void blueScan(MethodChannel.Result result) {

        PressureBleManager.getInstance().startScan(new ScanCallback() {
            @Override
            public void onStart() {
                Log.d(TAG, "onStart: ");
                // Clearing both the list and the "blueScan" gate at scan start makes a fresh scan
                // able to reply again, and makes index 0 point to the device it reports.
                devices.clear();
                PreferenceUtil.remove("blueScan");
            }

            @Override
            public void onScan(BleDevice device) {
                Log.d(TAG, "onScan: " + device.getBleName());
                // A new array is made for each scanned device, so every reply holds a single
                // device and never an accumulated list.
                jsonArray = new JSONArray();
                try {
                    // Only devices with a non-empty name that contains this fixed fragment are
                    // reported; all others are ignored without any reply.
                    if (!TextUtils.isEmpty(device.getBleName()) && device.getBleName().contains("星管家服务")) {
                        jsonObject = new JSONObject();
                        jsonObject.put("mConnectionState", device.getConnectionState());
                        jsonObject.put("mBleAddress", device.getBleAddress());
                        jsonObject.put("mBleName", device.getBleName());
                        jsonObject.put("mBleAlias", device.getBleAlias());
                        jsonArray.put(jsonObject);
                        String toString1 = jsonArray.toString();
                        Log.d(TAG, "onScan: " + toString1);
                        // An empty stored value means no device has been reported in this scan
                        // yet. Only that first device is added to devices and sent, because a
                        // MethodChannel result may be answered once.
                        String blueScan = PreferenceUtil.getString("blueScan");
                        if (TextUtils.isEmpty(blueScan)) {
                            devices.add(device);
                            result.success(toString1);
                        }
                        // The name is stored for every matching device, so the gate stays closed
                        // for any later match until onStart, a device selection or stopVoice
                        // removes it.
                        PreferenceUtil.putString("blueScan", device.getBleName());
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onStop() {
                Log.d(TAG, "onStop: ");
                Log.d(TAG, "onStop: " + devices);
            }
        });
    }

    /**
     * Stops the manager's scan.
     */
    private void cancelDiscovery() {
        PressureBleManager.getInstance().stopScan();
    }

    /*****************************蓝牙连接*********************************/
    private void getValue() {
        // Handles getBlueListItem, whose argument is a JSON object such as {"index":0} that
        // selects an entry of devices from the last scan.
        new MethodChannel(mMessenger, "blue.flutter.io/blueConnectionItem").setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {

                if (call.method.equals("getBlueListItem")) {
                    // Reopens the scan gate so that the next getBlueList scan can report a device
                    // again.
                    PreferenceUtil.remove("blueScan");
                    Log.d(TAG, "onMethodCall: ");
                    Log.d(TAG, "onMethodCall: " + call.arguments.toString());
                    Log.d(TAG, "onMethodCall: devices " + devices.size());
                    // The argument is used through its toString form and parsed as JSON, so
                    // Flutter must send a JSON string or a value whose string form is JSON.
                    String arguments = call.arguments.toString();
                    JSONObject data;
                    try {
                        data = new JSONObject(arguments);
                        int index = data.getInt("index");
                        Log.d(TAG, "onMethodCall: " + index);
                        Log.d(TAG, "onMethodCall: devices " + devices.get(index).toString());
                        Log.d(TAG, "onMethodCall: devices " + devices.get(index).getBleName());
                        Log.d(TAG, "onMethodCall: devices " + devices.get(index).getBleAddress());
                        // The index must lie within devices; after a gated scan that list usually
                        // holds just the one reported device at index 0.
                        PressureBleManager.getInstance().connect(devices.get(index));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    // A new listener is added on each selection. It answers this call's result
                    // only when the connection succeeds; a disconnect or failure is only logged.
                    PressureBleManager.getInstance().addConnectListener(new ConnectCallback() {

                        @Override
                        public void onConnected(BleDevice device) {
                            Log.d(TAG, "onConnected: " + device);
                            // The listener removes itself once connected, so a later reconnection
                            // cannot answer this already-used result.
                            PressureBleManager.getInstance().removeConnectListener(this);
                            // Attaching the shared dataCallback here is what starts live readings
                            // flowing to Flutter through sendValue and goResult.
                            PressureBleManager.getInstance().addDataListener(dataCallback);
                            // Any exception from submitting the reply is caught and only logged,
                            // so the connect callback itself never throws.
                            try {
                                result.success("success");
                            } catch (Exception error) {
                                Log.d(TAG, "Exception: " + error);
                            }

                        }

                        @Override
                        public void onDisconnected(BleDevice device) {
                            Log.d(TAG, "onDisconnected: ");
                        }

                        @Override
                        public void onFailed(BleDevice device) {
                            Log.d(TAG, "onFailed: ");
                        }
                    });
                }
            }
        });
    }

    /*****************************接收模块返回的蓝牙数据*********************************/
    DataCallback dataCallback = new DataCallback() {
        // Turns each device reading into a Flutter message. In SMART mode, testing readings go to
        // sendValue and final states go to goResult; any other mode except NONE is always sent as
        // a live reading.
        @Override
        public void onData(TestSettings data) {
            Log.d(TAG, "onData: data.getMode() == " + data.getMode());
            // The group is read in SMART mode, but every branch is empty, so the group does not
            // change what is sent.
            if (data.getMode().equals(MeasureMode.SMART)) {
                GroupType mGroupType = data.getGroup();
                if (mGroupType == GroupType.GROUP1) {
                } else if (mGroupType == GroupType.GROUP2) {
                } else if (mGroupType == GroupType.GROUP3) {
                }
                // State cases other than the three below send nothing and only reach the log line.
                switch (data.getState()) {
                    case TESTING:// testing

                        // The repeat, cycles and delay values are stored in the fields named
                        // times, totalTime and realTime.
                        times = data.getRepeat();
                        pressure_real = data.getStepPressure();
                        totalTime = data.getCycles();
                        realTime = data.getDelay();
                        // Integer split of the delay in seconds, for example 59 gives 0 and 59,
                        // and 60 gives 1 and 0.
                        min = realTime / 60;
                        sec = realTime % 60;

                        pressure_start = data.getStartPressure();
                        pressure_end = data.getEndPressure();

                        Log.d(TAG, "onData: totalTime == " + min + ", realTime == " + sec);
                        Log.d(TAG, "onData: pressure_start == " + pressure_start + ", pressure_end == " + pressure_end);

                        // In SMART mode the start pressure goes out as pressureStart and the step
                        // pressure as pressureReal.
                        sendValue(min, sec, pressure_start, pressure_real);
                        break;
                    // A qualified result returns early and skips the state log below, while an
                    // unqualified one breaks and is logged. In both cases goResult sends the final
                    // message together with the label.
                    case RESULT_QUALIFIED:
                        Log.d(TAG, "onData: RESULT_QUALIFIED ");
                        goResult(data, "合格");
                        return;
                    case RESULT_UNQUALIFIED:
                        goResult(data, "异常");
                        break;
                }
                Log.d(TAG, "onData: data.getState() == " + data.getState());
            } else if (!data.getMode().equals(MeasureMode.NONE)) {
                times = data.getRepeat();
                pressure_real = data.getStepPressure();
                realTime = data.getDelay();
                pressure_start = data.getStartPressure();
                min = realTime / 60;
                sec = realTime % 60;
                Log.d(TAG, "onData:  realTime == " + realTime);
                Log.d(TAG, "onData:  min == " + min + " ---- sec === " + sec);
                Log.d(TAG, "onData: pressure_start == " + pressure_start + ", pressure_end == " + pressure_end);
                // Here the step pressure is passed as both arguments, so pressureStart and
                // pressureReal both carry it. pressure_end is not refreshed in this branch, so the
                // log above shows an older value.
                sendValue(min, sec, pressure_real, pressure_real);
            }
        }

        // Errors from the data stream are ignored here.
        @Override
        public void onError(String errorMsg) {

        }
    };


    /*****************************智能模式*********************************/
    private void initIntelligent() {
        // This channel is both an incoming handler and the outgoing path that sendValue uses, so
        // it must be set up before any reading arrives.
        methodChannel_intelligent = new MethodChannel(mMessenger, CHANNEL_INTELLIGENT);
        methodChannel_intelligent.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getIntelligentValue")) {
                    Log.d(TAG, "onMethodCall: " + call.arguments.toString());
                    String arguments = call.arguments.toString();
                    GroupType intelligent = null;
                    // The argument string maps "8.0" to GROUP1, "10.0" to GROUP2 and "12.0" to
                    // GROUP3. Any other text leaves the group null, and null is what gets passed
                    // on.
                    if (arguments.equals("8.0")) {
                        intelligent = GroupType.GROUP1;
                    } else if (arguments.equals("10.0")) {
                        intelligent = GroupType.GROUP2;
                    } else if (arguments.equals("12.0")) {
                        intelligent = GroupType.GROUP3;
                    }
                    Log.d(TAG, "onMethodCall:intelligent =  " + intelligent);
                    // Storing "intelligent" sets the type field that sendValue adds to every later
                    // live reading.
                    MyApplication.setSharedPreferencesType("intelligent");
                    // The handler never answers result, so the Flutter call does not get a reply
                    // value.
                    setModel("intelligent", intelligent);
                }
            }
        });
    }

    /*****************************正常模式*********************************/
    private void pressure() {
        // Same group mapping as the intelligent channel, but the choice is sent to the device with
        // sendGroupMode.
        methodChannel_pressure = new MethodChannel(mMessenger, CHANNEL_PRESSURE);
        methodChannel_pressure.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getPressureValue")) {
                    String arguments = call.arguments.toString();
                    GroupType pressure = null;
                    if (arguments.equals("8.0")) {
                        pressure = GroupType.GROUP1;
                    } else if (arguments.equals("10.0")) {
                        pressure = GroupType.GROUP2;
                    } else if (arguments.equals("12.0")) {
                        pressure = GroupType.GROUP3;
                    }

                    Log.d(TAG, "onMethodCall:pressure ==  " + pressure);

                    // Storing "pressure" makes later live readings carry type "pressure".
                    MyApplication.setSharedPreferencesType("pressure");
                    setModel("pressure", pressure);
                }
            }
        });
    }


    /*****************************获取设置值*********************************/
    private void initIntelligentSetting() {
        // Applies smart-mode settings from a JSON string argument and answers once the device has
        // accepted or rejected them.
        methodChannelIntelligentSetting = new MethodChannel(mMessenger, CHANNEL_INTELLIGENT_SETTING);
        methodChannelIntelligentSetting.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getIntelligentSettingValue")) {
                    Log.d(TAG, "onMethodCall: " + call.arguments.toString());
                    String arguments = call.arguments.toString();

                    IntelligentSettingEntry intelligentSettingEntry;

                    // Gson maps the JSON keys onto IntelligentSettingEntry fields; all the values
                    // used below are read as strings and parsed.
                    intelligentSettingEntry = new Gson().fromJson(arguments, IntelligentSettingEntry.class);

                    Log.d(TAG, "onMethodCall: entry == " + intelligentSettingEntry.getWeightValue());
                    Log.d(TAG, "onMethodCall: entry == " + intelligentSettingEntry.getDrop2Value());
                    // Each type string picks a stored base config: "8kg" picks the medium one,
                    // "10kg" the small one and "12kg" the large one. The parameters below are
                    // written into whichever config was picked.
                    if (intelligentSettingEntry.getType().equals("8kg")) {
                        mSmartBaseSetting = PressureBleManager.getInstance().getStoredMediumConfig();
                    } else if (intelligentSettingEntry.getType().equals("10kg")) {
                        mSmartBaseSetting = PressureBleManager.getInstance().getStoredSmallConfig();
                    } else if (intelligentSettingEntry.getType().equals("12kg")) {
                        mSmartBaseSetting = PressureBleManager.getInstance().getStoredLargeConfig();
                    }
                    // Only logs the scaled value that is computed again below.
                    Log.d(TAG, "onMethodCall: " + Double.parseDouble(intelligentSettingEntry.getDrop2Value()) * 10);
                    // The numeric fields must hold integer text, or Integer.parseInt throws
                    // NumberFormatException.
                    mSmartBaseSetting.setFirstK(Integer.parseInt(intelligentSettingEntry.getWeightValue()));
                    // The drop value is scaled by ten and truncated, for example "0.5" gives 5 and
                    // "1.25" gives 12. The same value goes into both the third and sixth
                    // parameters.
                    mSmartBaseSetting.setThirdK((int) (Double.parseDouble(intelligentSettingEntry.getDrop2Value()) * 10));
                    mSmartBaseSetting.setSixthK((int) (Double.parseDouble(intelligentSettingEntry.getDrop2Value()) * 10));
                    // The two time values fill the second and fifth parameters; the fourth
                    // parameter keeps its stored value.
                    mSmartBaseSetting.setSecondK(Integer.parseInt(intelligentSettingEntry.getTimeValue()));
                    mSmartBaseSetting.setFifthK(Integer.parseInt(intelligentSettingEntry.getTime2Value()));

                    // The result is answered only from these callbacks, so Flutter waits until the
                    // send finishes one way or the other.
                    PressureBleManager.getInstance().sendParams(mSmartBaseSetting, new SendCallback() {
                        @Override
                        public void onSendSucceed() {
                            Log.d(TAG, "onSendSucceed: ");
                            // On failure a toast shows the message and Flutter gets it as an error.
                            result.success("smartSuccess");
                        }

                        @Override
                        public void onSendFailed(String errorMsg) {
                            Log.d(TAG, "onSendSucceed: " + errorMsg);
                            Toast.makeText(MyApplication.getAppContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            result.error("smartFailed", errorMsg, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Normal-mode counterpart of the smart settings handler. It always starts from the stored
     * pressure config and fills all six parameters from integer strings.
     */
    private void initPressureSetting() {
        methodChannelPressureSetting = new MethodChannel(mMessenger, CHANNEL_PRESSURE_SETTING);
        methodChannelPressureSetting.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getPressureSettingValue")) {
                    Log.d(TAG, "onMethodCall: " + call.arguments.toString());
                    String arguments = call.arguments.toString();
                    PressureSettingEntry pressureSettingEntry;

                    pressureSettingEntry = new Gson().fromJson(arguments, PressureSettingEntry.class);


                    Log.d(TAG, "onMethodCall: entry == " + pressureSettingEntry.getWeightValue());
                    Log.d(TAG, "onMethodCall: entry == " + pressureSettingEntry.getWeight2Value());
                    // The stored config is fetched again on each call before any field is set.
                    mNormalSetting = PressureBleManager.getInstance().getStoredPressureConfig();

                    // Weights fill the first, third and fifth parameters and times fill the
                    // second, fourth and sixth. Any non-integer string throws before anything is
                    // sent.
                    mNormalSetting.setFirstK(Integer.parseInt(pressureSettingEntry.getWeightValue()));
                    mNormalSetting.setThirdK(Integer.parseInt(pressureSettingEntry.getWeight2Value()));
                    mNormalSetting.setFifthK(Integer.parseInt(pressureSettingEntry.getWeight3Value()));
                    mNormalSetting.setSecondK(Integer.parseInt(pressureSettingEntry.getTimeValue()));
                    mNormalSetting.setFourthK(Integer.parseInt(pressureSettingEntry.getTime2Value()));
                    mNormalSetting.setSixthK(Integer.parseInt(pressureSettingEntry.getTime3Value()));

                    // This uses sendTestConfig rather than sendParams; failure goes back to
                    // Flutter as an error without a toast.
                    PressureBleManager.getInstance().sendTestConfig(mNormalSetting, new SendCallback() {
                        @Override
                        public void onSendSucceed() {
                            result.success("normalSuccess");
                        }

                        @Override
                        public void onSendFailed(String errorMsg) {
                            Log.d(TAG, "onSendFailed:errorMsg ==  " + errorMsg);
                            result.error("normalFailed", errorMsg, null);
                        }
                    });
                }
            }
        });
    }

    /*****************************返回结果值*********************************/
    @SuppressLint("DefaultLocale")
    private void goResult(TestSettings data, String result) {
        // A new channel object is made on every result and kept in a field so that the history
        // callback below can use it.
        methodChannel_intelligent_result = new MethodChannel(mMessenger, CHANNEL_INTELLIGENT_RESULT);
        JSONObject jsonObject = new JSONObject();
        try {

            // The pressures are formatted to two decimals in the default locale, for example 1.5
            // becomes "1.50". All fields are sent as strings.
            jsonObject.put("pressureStart", String.format("%.2f", data.getStartPressure()));
            jsonObject.put("pressureEnd", String.format("%.2f", data.getEndPressure()));
            jsonObject.put("pressureReal", String.format("%.2f", data.getStepPressure()));
            // This difference goes through plain string concatenation, so it is not rounded to two
            // decimals like the other fields.
            jsonObject.put("down", data.getStartPressure() - data.getEndPressure() + "");//这里有失真
            // Integer division of cycles by 60, for example 150 gives "2".
            jsonObject.put("duration", data.getCycles() / 60 + "");
            jsonObject.put("realTime", data.getDelay() + "");
            jsonObject.put("totalTime", data.getCycles() + "");
            jsonObject.put("result", result + "");
            jsonObject.put("time", data.getRepeat() + "");

            // The result is not sent right away. It goes out only after history arrives, and if
            // the history request fails, only a log line is written and no result reaches Flutter.
            PressureBleManager.getInstance().sendHistoryRequest(new HistoryCallback() {
                @Override
                public void onHistory(List<HistoryData> data) {
                    Log.d(TAG, "onHistory: data == " + data.toString());
                    // The state query is sent each time history arrives, before the history is
                    // packed into JSON.
                    PressureBleManager.getInstance().queryState(null);
                    JSONArray jsonArray = new JSONArray();

                    // Each history point becomes a {min, value} object, in the order the list
                    // gives.
                    for (int i = 0; i < data.size(); i++) {
                        HistoryData data1 = data.get(i);
                        Log.d(TAG, "onHistory: data1 == " + data1.getMin());
                        Log.d(TAG, "onHistory: data1 == " + data1.getValue());
                        JSONObject jsonObject1;
                        try {
                            jsonObject1 = new JSONObject();
                            jsonObject1.put("min", data1.getMin());
                            jsonObject1.put("value", data1.getValue());
                            jsonArray.put(jsonObject1);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    Log.d(TAG, "onHistory: jsonArray1 == " + jsonArray);
                    try {
                        // items holds the history array as a JSON string nested inside the object,
                        // so Flutter has to decode it a second time.
                        jsonObject.put("items", jsonArray.toString());
                        Log.d(TAG, "goResult: " + jsonObject);
                        // Sent to Flutter as a string argument of myMethod_result; no reply from
                        // Flutter is awaited.
                        methodChannel_intelligent_result.invokeMethod("myMethod_result", jsonObject.toString());
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onSendFailed(String errorMsg) {
                        Log.d(TAG, "onSendFailed: " + errorMsg);
                }

                @Override
                public void onSendSucceed() {
                }
            });
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers a Flutter history_result call with a JSON array string of {min, value} pairs. An
     * empty history gives "[]".
     */
    private void getHistoryValue(MethodChannel.Result result) {
        PressureBleManager.getInstance().sendHistoryRequest(new HistoryCallback() {
            @Override
            public void onHistory(List<HistoryData> data) {
                JSONArray jsonArray = new JSONArray();
                try {
                    for (HistoryData item : data) {
                        jsonArray.put(new JSONObject().put("min", item.getMin()).put("value", item.getValue()));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The reply is given only on success; onSendFailed below just logs, so a failed
                // request leaves this result unanswered.
                result.success(jsonArray.toString());
            }

            @Override
            public void onSendFailed(String errorMsg) {
                Log.d(TAG, "onSendFailed: " + errorMsg);
            }

            @Override
            public void onSendSucceed() {
            }
        });
    }

    /**
     * Registers the channel whose history_result calls are passed to getHistoryValue together with
     * their result object.
     */
    private void initHistoryValue() {
        methodChannel_history_result = new MethodChannel(mMessenger, CHANNEL_HISTORY_RESULT);
        methodChannel_history_result.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("history_result")) {
                    getHistoryValue(result);
                }
            }

        });
    }

    /*****************************发送数据*********************************/
    @SuppressLint("DefaultLocale")
    private void sendValue(int min, int sec, float pressure_start, float pressure_real) {
        // Builds one live reading for Flutter. The seconds are zero-padded to two characters and
        // the type comes from the mode most recently chosen on the intelligent or pressure
        // channel.
        JSONObject jsonObject = new JSONObject();
        // The stored type is whatever was last saved; before any mode has been chosen, it is the
        // value that MyApplication gives back.
        String sharedPreferencesType = MyApplication.getSharedPreferencesType();
        String sec1 = "";
        // stringSize counts decimal digits, so a single-digit second such as 7 becomes "07", and
        // 42 stays "42".
        int stringSize = stringSize(sec);
        Log.d(TAG, "sendValue: " + stringSize);
        if (stringSize == 1) {
            sec1 = "0" + sec;
        } else {
            sec1 = String.valueOf(sec);

        }
        Log.d(TAG, "sendValue: " + sec1);
        try {
            // min is put as a number, while sec is a padded string.
            jsonObject.put("min", min);
            jsonObject.put("sec", sec1);
            jsonObject.put("type", sharedPreferencesType);
            jsonObject.put("pressureStart", pressure_start);

            // Only pressureReal is formatted to two decimals; pressureStart is put as a raw float.
            jsonObject.put("pressureReal", String.format("%.2f", pressure_real));


        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        Log.d(TAG, "sendValue: " + jsonObject);
        // Live readings always go out on the intelligent channel as myMethod, whichever mode is
        // active.
        methodChannel_intelligent.invokeMethod("myMethod", jsonObject.toString());
    }

    /**
     * 设置模式
     */
    private void setModel(String sharedPreferencesType, GroupType model) {
        // Only the two type strings set by the mode handlers are recognised. Any other string
        // sends nothing.
        if (sharedPreferencesType.equals("intelligent")) {
            // Intelligent mode sends the group with sendGroupAlt; the outcome is only logged and
            // nothing is reported to Flutter.
            PressureBleManager.getInstance().sendGroupAlt(model, new SendCallback() {
                @Override
                public void onSendSucceed() {
                    Log.d(TAG, "onSendSucceed: ");
                }

                @Override
                public void onSendFailed(String errorMsg) {
                    Log.d(TAG, "onSendFailed: " + errorMsg);
                }
            });


        } else if (sharedPreferencesType.equals("pressure")) {

            // Pressure mode sends the group with sendGroupMode, again only logging the outcome.
            PressureBleManager.getInstance().sendGroupMode(model, new SendCallback() {
                @Override
                public void onSendSucceed() {
                    Log.d(TAG, "onSendSucceed: ");
                }

                @Override
                public void onSendFailed(String errorMsg) {
                    Log.d(TAG, "onSendFailed: " + errorMsg);
                }
            });
        }
    }

    /*****************************本地存储*********************************/
    @SuppressLint("CommitPrefEdits")
    private void setSharedPreferences(String pressureStart, String pressureEnd, String pressureReal, String result, String time) {
        Context appContext = MyApplication.getAppContext();
        // Writes to the private "realData" preferences file. Every value is stored as a string.
        SharedPreferences realData = appContext.getSharedPreferences("realData", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = realData.edit();
        edit.putString("pressureStart", pressureStart);
        edit.putString("pressureEnd", pressureEnd);
        edit.putString("pressureReal", pressureReal);
        edit.putString("result", result);
        edit.putString("time", time);
        // commit writes at once on this thread; its boolean outcome is not checked.
        edit.commit();

    }

    /**
     * 蓝牙是否打开
     */
    @SuppressLint("MissingPermission")
    private void openBlueTooth() {
        // Answers getBlueOpenStatus with the adapter's enabled flag, read after a short delay.
        methodChannelOpen = new MethodChannel(mMessenger, CHANNEL_PRESSURE_OPEN);
        methodChannelOpen.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                TimerTask timerTask;
                if (call.method.equals("getBlueOpenStatus")) {
                    Log.d(TAG, "onMethodCall: isEnabled = " + mBluetoothAdapter.isEnabled());
                    Log.d(TAG, "onMethodCall: data = " + call.arguments.toString());
                    // Each status call registers the settings channel again and replaces its
                    // handler. The settings channel only answers after the first status call has
                    // been made.
                    openBlueToothSetting();
                    // The adapter is read inside the task, so the reply reflects the state 100 ms
                    // after the call and not at the moment it arrived.
                    timerTask = new TimerTask() {
                        public void run() {
                            Log.d(TAG, "openBlueTooth: " + mBluetoothAdapter.isEnabled());
                            // Flutter takes replies on the main thread only.
                            new Handler(Looper.getMainLooper()).post(() -> result.success(mBluetoothAdapter.isEnabled()));
                        }
                    };
                    // A new Timer, and so a new background thread, is created for each status
                    // call.
                    Timer timer = new Timer();
                    // The reply waits 100 ms on a new Timer thread and is then handed to the main
                    // thread, which reports the adapter state at that moment.
                    timer.schedule(timerTask, 100);
                }
            }
        });
    }

    /**
     * 打开蓝牙设置
     */
    @SuppressLint("MissingPermission")
    private void openBlueToothSetting() {
        methodChannelOpenSetting = new MethodChannel(mMessenger, CHANNEL_PRESSURE_OPEN_SETTING);
        methodChannelOpenSetting.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getBlueOpenSetting")) {
                    // Opens the system Bluetooth settings screen. NEW_TASK is needed because the
                    // intent starts from the application context rather than from an Activity. No
                    // reply is sent to Flutter.
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.getAppContext().startActivity(intent);
                }
            }
        });
    }

    /**
     * 获取-连接设备状态
     */
    @SuppressLint("MissingPermission")
    private void initConnectDeviceStatus() {
        // Reports whether the manager is connected and, if so, re-attaches the data listener after
        // a delay.
        methodChannelStatus = new MethodChannel(mMessenger, CHANNEL_PRESSURE_STATUS);
        methodChannelStatus.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("getDeviceConnectStatus")) {
                    Log.d(TAG, "connectDeviceStatus onMethodCall: " + call.method);
                    if (PressureBleManager.getInstance().isConnected()) {
                        // The reply goes out before the announcement and the delayed listener, so
                        // Flutter learns the status at once.
                        result.success("success");
                        PressureBleManager.getInstance().announceResult();
                        // This no-argument Handler runs on the looper of the calling thread, and
                        // the data listener is attached 2000 ms after the reply.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //在这里执行需要延迟执行的代码
                                PressureBleManager.getInstance().addDataListener(dataCallback);
                            }
                        }, 2000);
                    } else {
                        // When not connected, no listener is attached and Flutter only gets
                        // "disconnect".
                        result.success("disconnect");
                    }
                }
            }
        });
    }

    /**
     * 获取-语音停止
     */
    @SuppressLint("MissingPermission")
    private void stopVoice() {
        methodChannelStopVoice = new MethodChannel(mMessenger, CHANNEL_STOP_VOICE);
        methodChannelStopVoice.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("stopVoice")) {
                    Log.d(TAG, "onMethodCall: stopVoice");
                    // The only effect is to clear the scan gate, so the next scan can report a
                    // device again.
                    PreferenceUtil.remove("blueScan");
                }

            }
        });
    }

    /**
     * 蓝牙反注册
     */
    @SuppressLint("MissingPermission")
    private void unRegister() {
        methodChannelUnRegister = new MethodChannel(mMessenger, CHANNEL_UN_REGISTER);
        methodChannelUnRegister.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("unRegister")) {
                    Log.d(TAG, "onMethodCall: unRegister ");
                    // Detaches the shared data listener, so device readings stop reaching
                    // sendValue and goResult until a connect or a status check attaches it again.
                    PressureBleManager.getInstance().removeDataListener(dataCallback);
                }
            }
        });
    }

    /**
     * Entry i is the largest value with i+1 decimal digits. The last entry is Integer.MAX_VALUE,
     * so every int ends the loop in stringSize.
     */
    final static int sizeTable[] = {9, 99, 999, 9999, 99999, 999999, 9999999,
            99999999, 999999999, Integer.MAX_VALUE};

    // Requires positive x
    static int stringSize(int x) {
        // Returns the index of the first entry that is not below x, plus one; for example 42
        // passes 9 and stops at 99, giving 2. Zero and negative values stop at the first entry and
        // give 1.
        for (int i = 0; ; i++)
            if (x <= sizeTable[i])
                return i + 1;
    }

    private boolean isScreenOn() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Gives false when the power service is missing; otherwise it reports the PowerManager
        // screen state.
        return powerManager != null && powerManager.isScreenOn();
    }

    /*****************************蓝牙初始化*********************************/
    private void initBlueTooth() {
        // A null adapter means the device has no Bluetooth.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Device does not support Bluetooth
        if (mBluetoothAdapter == null) {
            // Without an adapter the adapter-status channel is never registered, and only a toast
            // is shown.
            ToastUtil.show(mContext, "本机不支持蓝牙");
        } else {
            Log.d(TAG, "initBlueTooth: " + mBluetoothAdapter.isEnabled());
            // The status channel is registered only once an adapter is known to exist.
            openBlueTooth();
        }
    }

    private void init() {
        Log.d(TAG, "init: " + mMessenger);
        // Runs first so that mBluetoothAdapter is set before any handler that reads it can be
        // called.
        initBlueTooth();
        initConnectDeviceStatus();
        initIntelligent();
        pressure();
        blueConnect();
        initIntelligentSetting();
        initPressureSetting();

        stopVoice();
        unRegister();
        // Each init call registers its channel handler on the messenger. Registering the same
        // channel name again replaces the earlier handler.
        initHistoryValue();
    }
}
