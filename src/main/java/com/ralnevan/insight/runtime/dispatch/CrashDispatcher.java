/*
 * Keeps one process-wide dispatcher that turns crash records into report bodies by routing each
 * CrashType to its own handler. Each handler is built the first time its type is requested and is
 * then cached. getInstance needs NpthBus to already hold a context. The constructor loads the
 * runtime config and report store, and every handler shares them. One handle overload passes an
 * existing body to the handler. The other lets the handler build a new body through a callback.
 * buildPackage merges several bodies into one upload body with a freshly built header.
 */
package com.ralnevan.insight.runtime.dispatch;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ralnevan.insight.CrashType;
import com.ralnevan.insight.NpthBus;
import com.ralnevan.insight.NpthCore;
import com.ralnevan.insight.entity.CrashBody;
import com.ralnevan.insight.entity.Header;
import com.ralnevan.insight.runtime.ExceptionMonitor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public final class CrashDispatcher {

    /**
     * The static field keeps the first context it receives for the life of the process; it is only
     * read and assigned inside the synchronized getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile CrashDispatcher instance;

    private Context context;
    private RuntimeConfig config;
    private ReportStore store;
    /**
     * Handlers are cached per type, and the cache is only read or written inside the synchronized
     * getHandler.
     */
    private Map<CrashType, CrashHandler> handlers = new HashMap<>();


    private CrashDispatcher(@NonNull final Context context) {
        this.context = context;
        try {
            config = RuntimeConfig.getInstance();
            store = new ReportStore(this.context);
        } catch (Throwable e) {
            NpthCore.prepare();
            ExceptionMonitor.report(e, "NPTH_CATCH");
        }

    }

    /**
     * Types with no case here get null and nothing is cached, so the lookup is tried again on
     * every call.
     */
    private synchronized CrashHandler getHandler(CrashType type) {
        CrashHandler handler = handlers.get(type);
        if (handler != null) {
            return handler;
        }
        switch (type) {
            case JAVA:
                handler = new JavaCrashHandler(context, config, store);
                break;
            case LAUNCH:
                handler = new LaunchCrashHandler(context, config, store);
                break;
            case NATIVE:
                handler = new NativeCrashHandler(context, config, store);
                break;
            case ANR:
                handler = new AnrCrashHandler(context, config, store);
                break;
            case DART:
                handler = new DartCrashHandler(context, config, store);
                break;
            case CUSTOM_JAVA:
                handler = new CustomJavaCrashHandler(context, config, store);
                break;
            case BLOCK:
                handler = new BlockCrashHandler(context, config, store);
                break;
            case ENSURE:
                handler = new EnsureCrashHandler(context, config, store);
                break;
        }
        if (handler != null) {
            handlers.put(type, handler);
        }
        return handler;
    }

    /**
     * Throws IllegalArgumentException until NpthBus has a context; after the first success the
     * same instance is always returned.
     */
    public static synchronized CrashDispatcher getInstance() {
        if (instance == null) {
            Context context = NpthBus.getContext();
            if (context == null) {
                throw new IllegalArgumentException("NpthBus not init");
            }
            instance = new CrashDispatcher(context);
        }
        return instance;
    }

    /**
     * A null type, or a type with no handler, returns the given body unchanged; otherwise the
     * handler gets the body, no callback and false.
     */
    public final CrashBody handle(CrashType type, CrashBody storeEntity) {
        if (type == null) {
            return storeEntity;
        }
        CrashHandler handler = getHandler(type);
        if (handler != null) {
            return handler.assemble(storeEntity, null, false);
        }
        return storeEntity;
    }

    /**
     * Unlike the other overload, this returns null for a null type or a type with no handler, and
     * it passes no body, the callback and true.
     */
    public final CrashBody handle(CrashType type, CrashHandler.Callback callback) {
        if (type == null) {
            return null;
        }
        CrashHandler handler = getHandler(type);
        if (handler != null) {
            return handler.assemble(null, callback, true);
        }
        return null;
    }

    /**
     * dataList must be non-null, and an empty list gives null. Otherwise each body's JSON goes
     * into "data" in list order and extraDataList is stored under "all_data" as given.
     */
    public final CrashBody buildPackage(List<CrashBody> dataList, JSONArray extraDataList) {
        if (dataList.isEmpty()) {
            return null;
        }
        CrashBody result = new CrashBody();
        JSONArray array = new JSONArray();
        for (CrashBody data : dataList) {
            array.put(data.getJson());
        }

        result.put("data", array);
        result.put("all_data", extraDataList);
        Header header = Header.create(context);
        Header.addRuntimeInfo(header);
        header.addDeviceInfo();
        header.addAppInfo();
        header.addUserInfo();
        Header.addExtraInfo(header);
        result.setHeader(header);
        return result;
    }

}
