/*
 * Removes IPAM subnets together with the IP address records that fall inside their host ranges.
 * The public entry points work out which subnets to delete from request parameters. They call
 * deleteIPsWithoutSPMResources first, while each subnet's HOSTIPSTART/HOSTIPEND can still be read
 * from SubNetwork, and then delete the SubNetwork rows and repeat the delete through
 * OputilsDistributionUtil. deleteIPsWithoutSPMResources builds a subnet query for its delFrom mode
 * via setQueryColumn and collects distinct host ranges. It passes them in batches to
 * getSwitchIdsList, which also calls getDHCPServersList, and then to deleteIpResourceDetails. Most
 * errors are logged and swallowed, so callers of the void methods get no failure signal.
 */
package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.networkmgmt.SubnetNmapScanManager;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.table.TableModel;

public class DeleteSubnetAction {
    private static Logger logger = Logger.getLogger(DeleteSubnetAction.class.getName());
    Audit audit = new Audit();

    /**
     * Deletes subnets by network address. The addresses actually matched come from the
     * multi-valued subnetAddress request parameter; the subnetAddress argument only decides
     * whether the SubNetwork delete runs and labels the audit entry. IP records are cleared even
     * when the argument is null or empty, but then no subnet row is removed. Returns true when
     * every step completes and false when any step throws.
     */
    public boolean deleteSubnetBySubnetAddress(String subnetAddress, HttpServletRequest request) {
        try {
            String[] ids = IPAMAPIUtil.getParamValues(request, "subnetAddress");

            ArrayList resIDs = new ArrayList(Arrays.asList(ids));
            // Runs before the delete because it reads the host ranges from the SubNetwork rows
            // that are about to be removed. Here resIDs holds address strings, which this mode
            // turns into a String[] criterion.
            deleteIPsWithoutSPMResources("SELECTED_SUBNET_ADDRESS", resIDs);
            if (subnetAddress != null && subnetAddress.length() > 0) {
                Persistence pers = (Persistence) BeanUtil.lookup("PurePersistence");
                // The same Criteria object is used for the local delete and the central delete, so
                // both remove the same set of addresses.
                Criteria cr = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), ids, 8);
                pers.delete(cr);
                // After the last subnet is gone, the message for the action with no subnet added
                // is shown again.
                if (!IPAMUtil.isSubnetAvailable()) { MessageProvider.getInstance().unhideMessageForAction("OpUSubnetisnotadded"); }
                new OputilsDistributionUtil().deleteIPAMDataInCentral(cr);
                new Audit().addAuditData("IP_ADDRESS_MANAGER", 3, subnetAddress, "Subnets \"" + resIDs + "\" has been deleted",
                        "opu.audit.SUBNET_DELETED", "" + subnetAddress, (String) request.getSession().getAttribute("userName"));
            }
            return true;
        } catch (Exception ex) {
            Logger.getLogger(DeleteSubnetAction.class.getName()).log(Level.WARNING, "Exception occured while deleting the Subnet in deleteSubnetBySubnetAddress() from DeleteSubnetAction.java : {0}", subnetAddress);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes the subnets chosen in the request, limited to those mapped to the current user. ids
     * come from IPAMAPIUtil.getSubnetIDOfGroup when groupId is GROUP_1 and from the NETID
     * parameters otherwise. actionFrom then decides how deleteIPsWithoutSPMResources reads those
     * ids.
     */
    public void deleteSubnet(HttpServletRequest request, HttpServletResponse response, boolean isApiClient) throws Exception {
        String ipamGroupId = request.getParameter("groupId");
        String actionFrom = request.getParameter("actionFrom");
        Long[] ids = null;
        if (IPAMAPIUtil.isNotNull(ipamGroupId) && ipamGroupId.equals("GROUP_1")) {//no i18n
            ids = IPAMAPIUtil.getSubnetIDOfGroup(ipamGroupId);
        } else {
            ids = IPAMAPIUtil.getParamValuesAsLong(request, "NETID");//No I18N
        }
        ArrayList netids = new ArrayList();
        OpUtilsUserScopeUtil opuscopeuser = new OpUtilsUserScopeUtil();
        // A subnet outside the user's scope is skipped and errorMessage is set on the request. The
        // loop still continues, so the remaining permitted subnets are deleted.
        for (int n = 0; n < ids.length; n++) {
            if (!opuscopeuser.isIPAMSubnetAssociateWithUser(ids[n])) {
                request.setAttribute("errorMessage", I18nUtil.getMsg("webclient.addon.contactadmin"));
                logger.log(Level.WARNING, "delete subnet - subnet name : {0} Failure Msg: {1}", new Object[]{ids[n], "This subnet is not mapped to this user"});
            } else {
                netids.add(ids[n]);
            }
        }
        // resIDs is the same list object as netids, so ids appended to it later also appear in
        // netids.
        ArrayList<Long> resIDs = netids;

        // For ON_SUBNET the ids are matched against TreeToSubNet.GID, so after the IP cleanup they
        // are replaced by the list getSubnetIdFromTree returns before the SubNetwork delete.
        if (IPAMAPIUtil.isNotNull(actionFrom) && actionFrom.equalsIgnoreCase("ON_SUBNET")) {
            deleteIPsWithoutSPMResources("ON_SUBNET", resIDs);
            IPAMAPIUtil ipmapiUtil = new IPAMAPIUtil();
            resIDs = ipmapiUtil.getSubnetIdFromTree(resIDs);
        } else if (IPAMAPIUtil.isNotNull(actionFrom) && actionFrom.equalsIgnoreCase("LicensePage")) {
            deleteIPsWithoutSPMResources("LicensePage", resIDs);
        } else {
            deleteIPsWithoutSPMResources("SELECTED_SUBNET", resIDs);
        }

        // Nothing is audited or deleted when every id was filtered out or the tree lookup returned
        // none.
        if (resIDs.size() > 0) {
            Audit.traceUser("DELETE_SUBNET", "Delete", null, null, null, resIDs, "SUBNET_LEVEL", (String) request.getSession().getAttribute("userName"));

            Persistence pers = (Persistence) BeanUtil.lookup("PurePersistence");

            // When overlapping subnets are enabled, subnets recorded in SubNetwork_Inclusions
            // under a selected NETID are appended to the delete list, matching the wider criteria
            // the LicensePage mode used for the IP cleanup. Example: deleting NETID 5, whose
            // inclusions list subnets 7 and 9, deletes ids 5, 7 and 9.
            if (NetUtilities.isSubnetOverlapped() && IPAMAPIUtil.isNotNull(actionFrom) && actionFrom.equalsIgnoreCase("LicensePage")) {
                SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                query1.addSelectColumn(new Column("SubNetwork_Inclusions", "SUBNETID"));
                Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions", "NETID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                query1.setCriteria(tempcriteria);
                String actualSQL = RelationalAPI.getInstance().getSelectSQL(query1);
                TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    Long netId = (Long) tableModel.getValueAt(i, 0);
                    resIDs.add(netId);
                }
            }
            Criteria cr = new Criteria(new Column("SubNetwork", "NETID"), resIDs.toArray(new Long[resIDs.size()]), 8);
            // Polled usage data is removed before the SubNetwork rows. If any of these three steps
            // throws, the later ones are skipped and the exception is only printed.
            try {
                // delete the polled data of the deleted subnets.
                SubnetUsageProvider.deletePolledDataForSubnetNetids(resIDs);
                pers.delete(cr);
                if (!IPAMUtil.isSubnetAvailable()) { MessageProvider.getInstance().unhideMessageForAction("OpUSubnetisnotadded"); }
                new OputilsDistributionUtil().deleteIPAMDataInCentral(cr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the IPResources records lying in the host ranges of the subnets selected by delFrom,
     * and removes those subnets from Nmap scanning. SELECTED_SUBNET and LicensePage match
     * SubNetwork.NETID, SELECTED_SUBNET_ADDRESS matches NETWORKADDRESS and needs String elements,
     * ON_SUBNET matches TreeToSubNet.GID, and ON_TREE_GROUPS matches TreeGroups.GID.
     * DELETE_ALL_SUBNET sets no criteria. A null delFrom does nothing, and exceptions are logged
     * and swallowed.
     */
    public void deleteIPsWithoutSPMResources(String delFrom, ArrayList resIDs) {
        try {
            if (delFrom != null) {
                SelectQuery query = null;
                if (delFrom.equals("SELECTED_SUBNET")) {
                    query = new SelectQueryImpl(new Table("SubNetwork"));
                    setQueryColumn(query, delFrom);
                    // The Long[] target array requires every element of resIDs to be a Long; a
                    // String element raises ArrayStoreException, which ends in the catch below.
                    Criteria cri = new Criteria(new Column("SubNetwork", "NETID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                    query.setCriteria(cri);
                } else if (delFrom.equals("SELECTED_SUBNET_ADDRESS")) {
                    query = new SelectQueryImpl(new Table("SubNetwork"));
                    setQueryColumn(query, delFrom);
                    Criteria cri = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), resIDs.toArray(new String[resIDs.size()]), 8);
                    query.setCriteria(cri);
                } else if (delFrom.equals("ON_SUBNET")) {
                    query = new SelectQueryImpl(new Table("TreeToSubNet"));
                    // The join to SubNetwork supplies the SubNetwork rows that the range loop
                    // reads for the selected tree groups.
                    Join join = new Join(new Table("TreeToSubNet"), new Table("SubNetwork"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                    query.addJoin(join);
                    setQueryColumn(query, delFrom);
                    Criteria cri = new Criteria(new Column("TreeToSubNet", "GID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                    query.setCriteria(cri);
                } else if (delFrom.equals("LicensePage")) {

                    query = new SelectQueryImpl(new Table("SubNetwork"));
                    setQueryColumn(query, delFrom);
                    Criteria cri = new Criteria(new Column("SubNetwork", "NETID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                    // With overlapping subnets, a subquery on SubNetwork_Inclusions picks up the
                    // subnets included by the selected ones. It is ORed with the direct NETID
                    // match, so their IP ranges are cleared too.
                    if (NetUtilities.isSubnetOverlapped()) {
                        SelectQuery query1 = new SelectQueryImpl(new Table("SubNetwork_Inclusions"));
                        query1.addSelectColumn(new Column("SubNetwork_Inclusions", "SUBNETID"));
                        Criteria tempcriteria = new Criteria(new Column("SubNetwork_Inclusions", "NETID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                        query1.setCriteria(tempcriteria);
                        Column derivedColumn = new DerivedColumn("nodeListColumn1", query1);
                        tempcriteria = new Criteria(new Column("SubNetwork", "NETID"), derivedColumn, 8);
                        query.setCriteria(cri.or(tempcriteria));
                    } else {
                        query.setCriteria(cri);
                    }
                } else if (delFrom.equals("ON_TREE_GROUPS")) {
                    query = new SelectQueryImpl(new Table("TreeGroups"));
                    Join join = new Join(new Table("TreeGroups"), new Table("TreeToSubNet"), new String[]{"GID"}, new String[]{"GID"}, 2);
                    query.addJoin(join);
                    join = new Join(new Table("TreeToSubNet"), new Table("SubNetwork"), new String[]{"NETID"}, new String[]{"NETID"}, 2);
                    query.addJoin(join);
                    setQueryColumn(query, delFrom);
                    Criteria cri = new Criteria(new Column("TreeGroups", "GID"), resIDs.toArray(new Long[resIDs.size()]), 8);
                    query.setCriteria(cri);
                }else if (delFrom.equals("DELETE_ALL_SUBNET")) {
                    query = new SelectQueryImpl(new Table("SubNetwork"));
                    setQueryColumn(query, delFrom);
                }
                ArrayList rangeList = new ArrayList();
                // The rendered SQL is only used in the log line after the loop.
                String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
                DataObject data = DataAccess.get(query);

                // Rows are read from the SubNetwork table in every mode, including the joined
                // ones.
                Iterator itr = data.getRows("SubNetwork");
                // remove the subnets from scanning
                SubnetNmapScanManager.getInstance().deleteSubnetFromScan(delFrom,data);
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    // Each range is a two-element [start, end] list. ArrayList equality compares
                    // elements, so contains skips a range already waiting in rangeList, such as a
                    // second subnet with the same host span.
                    ArrayList temp = new ArrayList();
                    Long start = (Long) row.get("HOSTIPSTART");//No I18N
                    Long end = (Long) row.get("HOSTIPEND");//No I18N
                    temp.add(start);
                    temp.add(end);
                    if (!rangeList.contains(temp)) {
                        rangeList.add(temp);
                    }
                    // Execute 100  subnet info in a single batch, to prevent large queries
                    if (rangeList.size() >= 100) {
                        // Example: 250 distinct ranges flush a batch of 100 at the 100th and at
                        // the 200th new range, and the remaining 50 are handled after the loop.
                        // Each flush drops the first 100 entries, so rangeList never holds more
                        // than 100 ranges.
                        ArrayList subnetSubList = new ArrayList(rangeList.subList(0, 100));
                        // getSwitchIdsList runs before the delete, while the IPResources rows
                        // still exist, and the resource ids it returns are passed on to narrow the
                        // delete.
                        deleteIpResourceDetails(getSwitchIdsList(subnetSubList), subnetSubList);
                        rangeList.subList(0, 100).clear(); // clear the executed range from list
                    }
                }
                logger.log(Level.WARNING, "DeleteSubnetAction$ deleteIPsWithoutSPMResources() delFrom-->{0} resIDs-->{1}  actualSQL-->{2} rangeList-->{3} data.size()-->{4}", new Object[]{delFrom, resIDs, actualSQL, rangeList, data.size("SubNetwork")});
                // Handles the final partial batch; it is skipped when the rows divided exactly
                // into batches of 100 or when no rows matched.
                if (rangeList.size() > 0) {
                    deleteIpResourceDetails(getSwitchIdsList(rangeList), rangeList);
                }
                if (!IPAMUtil.isSubnetAvailable()) {
                    MessageProvider.getInstance().unhideMessageForAction("OpUSubnetisnotadded");
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DeleteSubnetAction$ deleteIPsWithoutSPMResources() Exception -->{0} ", ex);
            ex.printStackTrace();
        }

    }

    /**
     * Returns the RESOURCEIDs of IPResources entries in any of the ranges that also appear as
     * SPMInputConfig.SWITCH_ID. It then lets getDHCPServersList append ids of entries whose
     * address matches a DHCPServers row. If an exception occurs, the list gathered so far is
     * returned, which may be empty.
     */
    private ArrayList getSwitchIdsList(ArrayList rangeList) {
        ArrayList<Long> switchIdsList = new ArrayList<Long>();
        try {

            SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
            query.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID", "SPMInputConfig.CONFIG_ID"));
            query.addSelectColumn(new Column("SPMInputConfig", "SWITCH_ID", "SPMInputConfig.SWITCH_ID"));
            query.addSelectColumn(new Column("IPResources", "RESOURCEID", "RESOURCEID"));
            //create join for table - IPResources and SPMInputConfig 
            Criteria cr = new Criteria(new Column("IPResources", "RESOURCEID"), new Column("SPMInputConfig", "SWITCH_ID"), 8);
            Join join = new Join(new Table("IPResources"), new Table("SPMInputConfig"), cr, 2);
            query.addJoin(join);

            // Builds one start/end pair per range and ORs the pairs together. For example, ranges
            // [100,200] and [300,400] give (pair for 100..200) OR (pair for 300..400). An empty
            // rangeList leaves the query unfiltered.
            Criteria crSt = null;
            for (Object obj : rangeList) {
                ArrayList temp = (ArrayList) obj;
                Criteria startCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(0), 4); // device's IP in long against the lower usable IP in LONG
                Criteria endCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(1), 6); // device's IP in long against the higher usable IP in LONG
                if (crSt != null) {
                    crSt = crSt.or(startCri.and(endCri));
                } else {
                    crSt = startCri.and(endCri);
                }
            }
            if (crSt != null) {
                query.setCriteria(crSt);
            }
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(query);
            logger.log(Level.WARNING, "DeleteSubnetAction$ getSwitchIdsList() rangeList-->{0} actualSQL-->{1}", new Object[]{rangeList, actualSQL});
            DataObject data = DataAccess.get(query);

            // SWITCH_ID is read from SPMInputConfig; the join criterion makes it equal to the
            // matching IPResources.RESOURCEID.
            Iterator itr = data.getRows("SPMInputConfig");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                switchIdsList.add((Long) row.get("SWITCH_ID"));
            }
            getDHCPServersList(switchIdsList, rangeList);
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DeleteSubnetAction$ getSwitchIdsList() Exception-->{0} ", ex);

        }
        return switchIdsList;
    }

    /**
     * Adds the SubNetwork columns that every mode reads: NETID aliased as SNETID, the host range
     * and the network address. The tree modes also get the TreeToSubNet columns, and
     * ON_TREE_GROUPS also gets TreeGroups.GID, so they need the matching joins already added to
     * the query. Exceptions are only logged.
     */
    private void setQueryColumn(SelectQuery query, String delFrom) {
        try {
            logger.log(Level.WARNING, "DeleteSubnetAction$ setQueryColumn() delFrom-->{0} ", delFrom);
            query.addSelectColumn(new Column("SubNetwork", "NETID", "SNETID")); //No I18N
            query.addSelectColumn(new Column("SubNetwork", "HOSTIPSTART", "HOSTIPSTART")); //No I18N
            query.addSelectColumn(new Column("SubNetwork", "HOSTIPEND", "HOSTIPEND")); //No I18N
            query.addSelectColumn(new Column("SubNetwork", "NETWORKADDRESS", "NETWORKADDRESS"));
            if (delFrom.equals("ON_SUBNET") || delFrom.equals("ON_TREE_GROUPS")) {
                query.addSelectColumn(new Column("TreeToSubNet", "GID", "GID")); //No I18N
                query.addSelectColumn(new Column("TreeToSubNet", "NETID", "TNETID")); //No I18N
                if (delFrom.equals("ON_TREE_GROUPS")) {
                    query.addSelectColumn(new Column("TreeGroups", "GID", "TGID")); //No I18N
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DeleteSubnetAction$ setQueryColumn() Exception-->{0} ", ex);
        }
    }

    /**
     * Deletes the IPResources rows whose ADDRINLONG lies in any of the ranges, using the same ORed
     * start/end criteria as getSwitchIdsList. When resIdsList is non-empty, a RESOURCEID criterion
     * with comparator 9 over those ids is ANDed on. An empty rangeList deletes nothing.
     */
    private void deleteIpResourceDetails(ArrayList resIdsList, ArrayList rangeList) {
        try {
            logger.log(Level.WARNING, "DeleteSubnetAction$ deleteIpResourceDetails()  resIdsList -->{0} rangeList-->{1} ", new Object[]{resIdsList, rangeList});
            Persistence pers = (Persistence) BeanUtil.lookup("PurePersistence");
            Criteria crSt = null;
            for (Object obj : rangeList) {
                ArrayList temp = (ArrayList) obj;
                Criteria startCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(0), 4); // device's IP in long against the lower usable IP in LONG
                Criteria endCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(1), 6); // device's IP in long against the higher usable IP in LONG
                if (crSt != null) {
                    crSt = crSt.or(startCri.and(endCri));
                } else {
                    crSt = startCri.and(endCri);
                }
            }
            if (crSt != null) {
                if (resIdsList.size() > 0) {
                    Criteria cr = new Criteria(new Column("IPResources", "RESOURCEID"), resIdsList.toArray(new Long[resIdsList.size()]), 9);
                    crSt = crSt.and(cr);
                }
                logger.log(Level.WARNING, "DeleteSubnetAction$ deleteIpResourceDetails()  crSt -->{0} ", crSt);
                pers.delete(crSt);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "DeleteSubnetAction$ deleteIpResourceDetails()  Exception -->{0} ", ex);
        }
    }

    /**
     * Appends to switchIdsList the RESOURCEID of each IPResources entry in the ranges whose
     * ADDRINLONG equals a DHCPServers AddrInLong. Ids already in the list are skipped, so this
     * step adds no duplicates. The list is changed in place and nothing is returned.
     */
    private void getDHCPServersList(ArrayList<Long> switchIdsList, ArrayList rangeList) {
        try {
            SelectQuery query = new SelectQueryImpl(new Table("IPResources"));
            query.addSelectColumn(new Column("DHCPServers", "AddrInLong", "AddrInLong"));
            query.addSelectColumn(new Column("IPResources", "RESOURCEID", "RESOURCEID"));
            query.addSelectColumn(new Column("IPResources", "ADDRINLONG", "ADDRINLONG"));
            //create join for table - IPResources and DHCPServers
            Criteria cr = new Criteria(new Column("IPResources", "ADDRINLONG"), new Column("DHCPServers", "AddrInLong"), 8);
            Join join = new Join(new Table("IPResources"), new Table("DHCPServers"), cr, 2);
            query.addJoin(join);

            Criteria crSt = null;
            for (Object obj : rangeList) {
                ArrayList temp = (ArrayList) obj;
                Criteria startCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(0), 4); // device's IP in long against the lower usable IP in LONG
                Criteria endCri = new Criteria(new Column("IPResources", "ADDRINLONG"), (Long) temp.get(1), 6); // device's IP in long against the higher usable IP in LONG
                if (crSt != null) {
                    crSt = crSt.or(startCri.and(endCri));
                } else {
                    crSt = startCri.and(endCri);
                }
            }
            if (crSt != null) {
                query.setCriteria(crSt);
            }
            DataObject data = DataAccess.get(query);
            Iterator itr = data.getRows("IPResources");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                Long resourceId = (Long) row.get("RESOURCEID");
                if (!switchIdsList.contains(resourceId)) {
                    switchIdsList.add(resourceId);
                }
            }

        } catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occured in getDHCPServersList() in DeleteSubnetAction.java ==>{0} ", ex);
            ex.printStackTrace();
        }
    }
}
