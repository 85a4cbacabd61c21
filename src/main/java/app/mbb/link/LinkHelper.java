/*
 * Static link-layer helpers: spotting AT command text in a payload, running a task periodically on
 * the Android main thread through RxJava, and turning a stack trace into text.
 */
package app.mbb.link;

import android.text.TextUtils;

import com.huawei.audiobluetooth.utils.LogUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class LinkHelper {

    /**
     * Decodes the bytes with the default charset and matches fixed prefixes or the exact OK reply;
     * an empty array gives false. encodeRequest and setTag use it to tell AT text from binary IDs.
     */
    public static boolean isAtResponse(byte[] linkData) {
        String s = new String(linkData);
        if (TextUtils.isEmpty(s)) {
            return false;
        }

        if (s.startsWith("^")
                || s.startsWith("AT^")
                || s.startsWith("\r\n^")
                || s.startsWith("CLXXAT^")
                || s.equals("\r\nOK\r\n")) {
            return true;
        }

        return false;
    }

    /**
     * First run comes after initDelay, then one every time units, on the main thread. If the
     * runnable throws, the error consumer logs it and the schedule ends; otherwise it runs until
     * the returned Disposable is disposed.
     */
    public static Disposable schedulePeriodic(long initDelay, final Runnable runnable, long time, TimeUnit unit) {
        return Observable.interval(initDelay, time, unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long second) throws Throwable {
                        runnable.run();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        LogUtils.i("RxjavaHelper", "throwable = " + throwable);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Gives an empty string for null, or when any throwable in the cause chain is an
     * UnknownHostException.
     */
    public static String stackTraceToString(Throwable throwable) {
        if (throwable != null) {
            for (Throwable current = throwable; current != null; current = current.getCause()) {
                if (current instanceof UnknownHostException) {
                    return "";
                }
            }

            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            return stringWriter.toString();
        }
        return "";
    }

}
