// Stand-in for the Flutter engine's Dart executor (no Dart VM runs here). It is the engine's
// messenger; its public Dart-side members play the Dart screens: call a method on a channel and get
// the Result, and read what Android invoked on a channel.
package io.flutter.embedding.engine.dart;

import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> invoked = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint;
    }

    public boolean isExecutingDart() {
        return entrypoint != null;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call) {
        invoked.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>()).add(call);
    }

    /** Dart side: the channels that have a handler on the Android side. */
    public List<String> channels() {
        return new ArrayList<>(handlers.keySet());
    }

    /** Dart side: calls a method on a channel; the handler runs on this thread. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** Dart side: the calls Android has invoked on a channel, oldest first. */
    public List<MethodCall> received(String channel) {
        return invoked.getOrDefault(channel, new ArrayList<>());
    }

    /** The Result that Dart gets back; as in the engine, it is answered once, on the main thread. */
    public static class Reply implements MethodChannel.Result {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile Object value;
        private volatile String error;

        @Override
        public void success(Object result) {
            answer(result, null);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer(null, errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer(null, "notImplemented");
        }

        private synchronized void answer(Object result, String failure) {
            if (!Looper.getMainLooper().isCurrentThread()) {
                throw new IllegalStateException("Reply off the main thread: " + Thread.currentThread().getName());
            }
            if (done.getCount() == 0) {
                throw new IllegalStateException("Reply already submitted");
            }
            value = result;
            error = failure;
            done.countDown();
        }

        public boolean isAnswered() {
            return done.getCount() == 0;
        }

        public Object await(long millis) throws InterruptedException {
            done.await(millis, TimeUnit.MILLISECONDS);
            return value;
        }

        public Object value() {
            return value;
        }

        public String error() {
            return error;
        }
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
