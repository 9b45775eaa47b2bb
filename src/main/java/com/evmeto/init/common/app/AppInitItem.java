package com.evmeto.init.common.app;

/**
 * A start-up task as AppInitTask registers it: its order, description, the processes and stage
 * it runs in, and how it runs (inline, on the background thread, or on a thread of its own).
 * The flags come as the strings "true" or "false".
 */
public class AppInitItem {

    public IAppInit appInit;

    public String name;

    public int priority;

    public String description;

    /** In the main process, run on AppInitTask's background thread. */
    public boolean asyncInit;

    /** "[allprocess]", or the bracketed names of the processes it runs in. */
    public String processes;

    public boolean onlyForDebug;

    /** Run on a new thread of its own, which the stage waits for (3 seconds at most). */
    public boolean independentThread;

    public int processStage;

    /** How long its init took, in milliseconds. */
    public long time;

    /**
     * The eighth argument is a flag that AppInitTask does not read.
     */
    public AppInitItem(IAppInit appInit, String name, int priority, String description, String asyncInit,
                       String processes, String onlyForDebug, String unread, String independentThread,
                       int processStage) {
        this.appInit = appInit;
        this.name = name;
        this.priority = priority;
        this.description = description;
        this.asyncInit = Boolean.parseBoolean(asyncInit);
        this.processes = processes;
        this.onlyForDebug = Boolean.parseBoolean(onlyForDebug);
        this.independentThread = Boolean.parseBoolean(independentThread);
        this.processStage = processStage;
    }

    /**
     * For the start-up log, with the time since start-up began: "DYLogInit(CrashHandler初始化) 3ms, at 120ms".
     */
    public String timeInfo(long sinceStart) {
        return name + "(" + description + ") " + time + "ms, at " + sinceStart + "ms";
    }
}
