/*
 * Keeps, for each scene key, a FIFO wait list and the single request currently running, so that
 * serial scenes issue their requests one at a time. schedule adds a request and then asks dequeue
 * for one that may start now. The caller records the started request with markRunning; when it
 * completes, markFinished followed by dequeue hands out the next waiter. Both maps are touched
 * only under this object's monitor, because the public methods are synchronized and the private
 * helpers are called only from them. Requests whose scene is not serial pass through untouched.
 */
package com.elravo.sdk.business.downgrade;

import com.elravo.sdk.business.engine.AdRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 串行请求调度器，负责管理需要串行请求的场景的请求队列。
 *
 * 串行场景下，每个场景记录当前正在执行的请求，
 * 其他请求在等待队列中等待，待当前请求完成后再出队执行。
 */
public class SerialRequestManager {

    /** 每个场景的等待队列 */
    private final Map<String, LinkedList<AdRequest>> sceneQueues = new HashMap<>();

    /** 每个场景当前正在执行的请求 */
    private final Map<String, AdRequest> runningRequests = new HashMap<>();

    /**
     * Requests with equal scene keys share one wait list and one running slot.
     */
    private String getSceneKey(AdRequest request) {
        return request.getRequestInfo().scene.getKey();
    }

    /**
     * Read fresh on every call rather than cached, so each method sees the current switch value.
     */
    private boolean isSerialScene(AdRequest request) {
        return DowngradeManager.getInstance().isSerialEnabled(request);
    }

    /**
     * 对请求进行串行调度。
     *
     * @param request 待处理的请求
     * @return 非串行场景直接返回 request；
     *         否则请求入队后返回可以立即执行的请求（可能是队列中的其他请求），
     *         没有可执行的请求时返回 null
     */
    public synchronized AdRequest schedule(AdRequest request) {
        // Non-serial requests skip queuing. Otherwise the returned request can differ from the
        // argument when an earlier waiter is chosen, and null means the argument stays queued for
        // a later dequeue.
        if (!isSerialScene(request)) {
            return request;
        }

        enqueue(request);
        AdRequest toRun = dequeue(request);
        return toRun;
    }

    /**
     * 将请求加入对应场景的队列
     */
    private void enqueue(AdRequest request) {
        if (!isSerialScene(request)) {
            return;
        }
        String sceneKey = getSceneKey(request);
        LinkedList<AdRequest> queue = sceneQueues.get(sceneKey);
        if (queue == null) {
            queue = new LinkedList<>();
            sceneQueues.put(sceneKey, queue);
        }
        // 避免重复入队
        if (!queue.contains(request)) {
            queue.offer(request);
        }
    }

    /**
     * 尝试从队列中取出一个可以执行的请求
     *
     * @param request 当前请求
     * @return 可以立即执行的请求，如果没有可执行的返回 null
     */
    public synchronized AdRequest dequeue(AdRequest request) {
        if (!isSerialScene(request)) {
            return null;
        }
        String sceneKey = getSceneKey(request);
        LinkedList<AdRequest> queue = sceneQueues.get(sceneKey);
        if (queue == null) {
            return null;
        }
        // 场景中已有请求正在执行时，按加载类型判断当前请求是否需要等待
        if (shouldWait(request)) {
            return null;
        }

        // 从队列头部开始找，找到第一个加载类型不为 2 的请求
        int highPriorityIndex = -1;
        for (int i = 0; i < queue.size(); i++) {
            AdRequest queued = queue.get(i);
            if (queued.getLoadType() != 2) {
                highPriorityIndex = i;
                break;
            }
        }

        // Example: load types [2, 2, 1] give index 2, so the type-1 request jumps ahead. [1, 2]
        // gives index 0 and [2, 2] gives -1; both fall through to poll, which takes the head.
        if (highPriorityIndex > 0) {
            // 找到的请求不在队头时，优先取出
            AdRequest highPriority = queue.get(highPriorityIndex);
            queue.remove(highPriorityIndex);
            return highPriority;
        }

        // 取队列头部
        return queue.poll();
    }

    /**
     * 检查等待队列中是否有相同加载类型的其他请求。
     * 如果有，返回 true（应丢弃当前请求）；串行场景下始终返回 false。
     *
     * @param request 当前请求
     * @return 是否应丢弃
     */
    public synchronized boolean hasSameTypePending(AdRequest request) {
        // Only non-serial requests are checked. Since enqueue adds only while a scene reports
        // serial, a match means an entry queued earlier under that scene key. The identity test
        // skips the request itself.
        if (isSerialScene(request)) {
            return false;
        }
        String sceneKey = getSceneKey(request);
        int priority = request.getLoadType();
        LinkedList<AdRequest> queue = sceneQueues.get(sceneKey);
        if (queue != null) {
            for (AdRequest queued : queue) {
                if (request != queued && queued.getLoadType() == priority) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 标记某个请求开始执行
     */
    public synchronized void markRunning(AdRequest request) {
        String sceneKey = getSceneKey(request);
        runningRequests.put(sceneKey, request);
    }

    /**
     * 标记某个请求执行完毕
     */
    public synchronized void markFinished(AdRequest request) {
        String sceneKey = getSceneKey(request);
        // Identity comparison means a late finish report from an earlier request leaves a newer
        // running request in place.
        if (runningRequests.get(sceneKey) == request) {
            runningRequests.remove(sceneKey);
        }
    }

    /**
     * 检查当前请求是否应该等待
     */
    private boolean shouldWait(AdRequest request) {
        String sceneKey = getSceneKey(request);
        AdRequest running = runningRequests.get(sceneKey);
        // Example: with nothing running, any request proceeds. If a type-2 request runs and the
        // argument is type 1, it proceeds. If a type-1 request runs and the argument is type 1, it
        // waits. A type-2 argument waits whenever anything is running.
        if (running == null) {
            return false; // 没有正在执行的请求，不等待
        }

        // 有正在执行的请求
        if (request.getLoadType() == 2) {
            return true;
        }
        // 当前请求加载类型不为 2 时，仅在正在执行的请求加载类型也不为 2 时等待
        return running.getLoadType() != 2;
    }

}
