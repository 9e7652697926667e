// Stand-in for the host's task engine contract: a scheduled task the engine runs with the
// context of the schedule that fired.
package com.adventnet.taskengine;

public interface Task {

    void executeTask(TaskContext taskContext) throws TaskExecutionException;

    void stopTask() throws TaskExecutionException;
}
