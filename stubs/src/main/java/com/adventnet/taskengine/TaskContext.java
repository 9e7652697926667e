// Stand-in for the host's task engine context: what the engine hands a task when its schedule
// fires, here the ID of the task (TaskEngine_Task.TASK_ID).
package com.adventnet.taskengine;

public class TaskContext {

    private final Long taskID;

    public TaskContext(Long taskID) {
        this.taskID = taskID;
    }

    public Long getTaskID() {
        return taskID;
    }
}
