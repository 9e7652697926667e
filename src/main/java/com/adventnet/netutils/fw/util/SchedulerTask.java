/*
 * Base class for scheduled tasks that subclasses finish by implementing doTask. executeTask runs
 * doTask only when a product or role flag allows it, the product is not a free Netflow edition and
 * the server is not an online demo. It also needs a tool id mapped to the task's id in the
 * OpUtilsToolToTask table. The task id and tool name are stored in fields before doTask runs, so
 * subclasses can read them through the getters. Any exception is logged and rethrown wrapped in
 * TaskExecutionException.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.OnLineDemoXMLParser;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SchedulerTask implements Task {
    private Logger logger = Logger.getLogger(SchedulerTask.class.getName());
    /**
     * Overwritten on every execution by the lookup, and left null when no mapping row exists.
     */
    public String toolName = null;
    public long taskID;
    public abstract void doTask() throws Exception;

    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        try {
            // Server role 2 qualifies only when the NCMEE flag is off. The other flags qualify on
            // their own.
            if (NmsUtil.isOpUtils || ((NmsUtil.getServerRole() == 2) && !NmsUtil.isNCMEE) || NmsUtil.isOPM || NmsUtil.isOPMPLUS || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
                boolean isFreeVersion = OpUtilsLicenseManager.isFreeVersion();
                if ((NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) && isFreeVersion) { //Scheduler tasks are disabled in the free version of Netflow & NetflowDE
                    logger.log(Level.WARNING, "OpUtils Scheduler related tasks are DISABLED IN Free version of Netflow");
                    return;
                }

                if (OnLineDemoXMLParser.getInstance().isOnLineDemo()) {
                    return;
                }
                //get the tool mapped to this scheduled task
                toolName = getToolNameFromTask(taskContext);
                settaskID(taskContext.getTaskID());
                // A task with no row in OpUtilsToolToTask ends here quietly, without calling
                // doTask.
                if (toolName == null) {
                    return;
                }
                setToolName(toolName);
                // For the ROUTER tool, "All" is pushed to the head of the router id list once. The
                // contains check stops repeated runs from stacking duplicates.
                if (toolName.equals("ROUTER")) {
                    if (!RouterTask.routerIDList.contains("All")) {  //No I18N
                        RouterTask.routerIDList.addFirst("All"); //No I18N
                    }
                }
                doTask();
            }
        } catch (Exception exp) {
            // The exception object fills the {0} placeholder. Wrapping it lets the task engine see
            // the failure.
            logger.log(Level.WARNING, "executeTask :: Exception while executing scheduled task in {0}", exp);
            throw new TaskExecutionException(exp);
        }
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public String getToolName() {
        return this.toolName;
    }

    public void settaskID(long taskID) {
        this.taskID = taskID;
    }

    public long gettaskID() {
        return this.taskID;
    }

    /**
     * Builds a SELECT of WFTOOL_ID filtered on TASK_ID through RelationalAPI, then runs it as
     * plain SQL on a pooled connection. It also stores the task id as a side effect.
     */
    public String getToolNameFromTask(TaskContext taskContext) throws Exception {
        Long workFlowTempID = taskContext.getTaskID();
        settaskID(workFlowTempID);
        SelectQuery selquery = new SelectQueryImpl(new Table("OpUtilsToolToTask")); //No I18N
        selquery.addSelectColumn(new Column("OpUtilsToolToTask", "WFTOOL_ID")); //No I18N
        selquery.setCriteria(new Criteria(
                new Column("OpUtilsToolToTask", "TASK_ID"), workFlowTempID, 0)); //No I18N
        String query = RelationalAPI.getInstance().getSelectSQL(selquery);
        String toolID = null;
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = relAPI.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            // When several rows match, the last row read wins. When none match, the result stays
            // null.
            while (rs.next()) {
                toolID = rs.getString(1);
            }
            return toolID;
        } catch (SQLException sqle) {
            throw sqle;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

    public void stopTask() throws TaskExecutionException {
        //task canot be cancelled.
        logger = Logger.getLogger(SchedulerTask.class.getName());
    }
}
