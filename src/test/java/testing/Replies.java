/*
 * Holds both outcomes in one queue, so tests compare a String reply or an Integer code with
 * assertEquals. next() waits up to 5 s and now() does not wait. Both give null when nothing came,
 * which tests assert as silence.
 */
package testing;

import com.huawei.audiobluetooth.layer.data.entity.IRspListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A response listener that queues what it hears: reply texts, and failure codes as Integers.
 */
public class Replies<T> implements IRspListener<T> {
    private final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();

    @Override
    public void onSuccess(T object) {
        queue.add(object);
    }

    @Override
    public void onFailed(int code) {
        queue.add(code);
    }

    public Object next() throws InterruptedException {
        return queue.poll(5, TimeUnit.SECONDS);
    }

    public Object now() {
        return queue.poll();
    }
}
