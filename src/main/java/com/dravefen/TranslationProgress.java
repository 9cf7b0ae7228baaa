/*
 * Singleton that holds the state of one scan or translation run: status, counters, the current
 * mod, a message, and the last five log lines. Every public mutator and getter is synchronized on
 * the instance, so worker code can update it while the overlay and key handler poll it from the
 * client thread. startScanning clears everything and sets the start time. startTranslating changes
 * only the counters and message, so elapsed time counts from the scan. onDone and onError stamp
 * the end time. reset returns all fields to IDLE defaults.
 */
package com.dravefen;

import java.util.ArrayList;
import java.util.List;

/**
 * 翻译进度追踪器 — 线程安全单例
 * 记录当前翻译状态、进度百分比和实时日志
 */
public class TranslationProgress {

    /**
     * isActive counts SCANNING, TRANSLATING and WRITING as in progress; IDLE, DONE and ERROR allow
     * a new run.
     */
    public enum Status {
        IDLE,
        SCANNING,
        TRANSLATING,
        WRITING,
        DONE,
        ERROR
    }

    private Status status = Status.IDLE;
    private String currentMod = "";
    private int currentBatch;
    /**
     * Both start methods set this to the mod count, not to a per-mod batch count.
     */
    private int totalBatches;
    private int translatedSoFar;
    private int totalToTranslate;
    private String message = "";
    private String errorDetail = "";
    /**
     * Capped at five entries by addLog; the oldest entry is dropped first.
     */
    private final List<String> recentLogs = new ArrayList<>();
    private long startTime;
    /**
     * Epoch milliseconds; zero until onDone or onError records a finish time.
     */
    private long endTime;

    /** 全局单例 */
    private static final TranslationProgress INSTANCE = new TranslationProgress();

    public static TranslationProgress get() {
        return INSTANCE;
    }

    private TranslationProgress() {}

    // ─── 操作方法 ───

    public synchronized void startScanning(int totalMods) {
        // Starts a new run: clears counters, error text and logs, and records the start time.
        this.status = Status.SCANNING;
        this.startTime = System.currentTimeMillis();
        this.endTime = 0;
        this.totalToTranslate = 0;
        this.translatedSoFar = 0;
        this.currentBatch = 0;
        this.totalBatches = totalMods;
        this.currentMod = "";
        this.message = "Scanning " + totalMods + " mods...";
        this.errorDetail = "";
        recentLogs.clear();
    }

    /**
     * Leaves startTime, currentMod and the logs untouched, so the scan's log lines stay visible.
     */
    public synchronized void startTranslating(int totalEntries, int totalMods) {
        this.status = Status.TRANSLATING;
        this.totalToTranslate = totalEntries;
        this.translatedSoFar = 0;
        this.currentBatch = 0;
        this.totalBatches = totalMods;
        this.message = "Translating " + totalEntries + " entries...";
    }

    public synchronized void onBatchStart(String modId, int batchIndex, int totalModBatches) {
        this.currentMod = modId;
        // batchIndex is zero-based and shown one-based: index 0 of 3 batches reads "(1/3)".
        this.currentBatch = batchIndex + 1;
        this.message = "Translating " + modId + " (" + currentBatch + "/" + totalModBatches + ")";
    }

    public synchronized void onBatchComplete(String modId, int translatedCount) {
        // Keeps adding across batches with no upper bound; getProgress clamps the ratio.
        this.translatedSoFar += translatedCount;
        addLog("✓ " + modId + ": " + translatedCount + " entries");
    }

    /**
     * Records the failure only; status and counters stay as they were, so the run continues as
     * TRANSLATING.
     */
    public synchronized void onBatchError(String modId, String error) {
        addLog("✗ " + modId + ": " + error);
    }

    public synchronized void startWriting() {
        this.status = Status.WRITING;
        this.message = "Writing translation files...";
    }

    public synchronized void onDone() {
        this.status = Status.DONE;
        this.endTime = System.currentTimeMillis();
        // Integer division truncates: 12,900 ms elapsed is reported as 12s.
        long seconds = (endTime - startTime) / 1000;
        this.message = "Done! " + translatedSoFar + " entries in " + seconds + "s";
        addLog("✔ Complete: " + translatedSoFar + " entries translated");
    }

    public synchronized void onError(String error) {
        this.status = Status.ERROR;
        // errorDetail keeps the raw text, while message gets the "Error: " prefix for display.
        this.errorDetail = error;
        this.endTime = System.currentTimeMillis();
        this.message = "Error: " + error;
        addLog("✗ Error: " + error);
    }

    /**
     * Also clears startTime and endTime, which startScanning would otherwise keep until the next
     * run.
     */
    public synchronized void reset() {
        this.status = Status.IDLE;
        this.currentMod = "";
        this.currentBatch = 0;
        this.totalBatches = 0;
        this.translatedSoFar = 0;
        this.totalToTranslate = 0;
        this.message = "";
        this.errorDetail = "";
        this.recentLogs.clear();
        this.startTime = 0;
        this.endTime = 0;
    }

    // ─── 内部 ───

    private void addLog(String entry) {
        recentLogs.add(entry);
        // On the sixth add the size reaches 6, so index 0 is removed, bringing the list back to
        // five.
        if (recentLogs.size() > 5) {
            recentLogs.remove(0);
        }
    }

    // ─── 查询方法 ───

    public synchronized Status getStatus() { return status; }
    public synchronized String getCurrentMod() { return currentMod; }
    public synchronized int getCurrentBatch() { return currentBatch; }
    public synchronized int getTotalBatches() { return totalBatches; }
    public synchronized int getTranslatedSoFar() { return translatedSoFar; }
    public synchronized int getTotalToTranslate() { return totalToTranslate; }
    public synchronized String getMessage() { return message; }
    public synchronized String getErrorDetail() { return errorDetail; }
    public synchronized long getStartTime() { return startTime; }
    public synchronized long getEndTime() { return endTime; }

    public synchronized float getProgress() {
        // totalToTranslate stays 0 during scanning, and this returns 0 instead of dividing by
        // zero.
        if (totalToTranslate <= 0) return 0f;
        // Example: 45 of 120 gives 0.375; 130 of 120 is clamped to 1.
        return Math.min(1f, (float) translatedSoFar / totalToTranslate);
    }

    public synchronized boolean isActive() {
        return status != Status.IDLE && status != Status.DONE && status != Status.ERROR;
    }

    public synchronized boolean isDone() {
        return status == Status.DONE;
    }

    public synchronized boolean isError() {
        return status == Status.ERROR;
    }

    public synchronized List<String> getRecentLogs() {
        // Returns a copy, so callers can iterate it after the lock is released.
        return new ArrayList<>(recentLogs);
    }
}
