/*
 * Runs data and file migrations for the server, and reports failures by logging them rather than
 * throwing. The credential group reads SNMP communities and v3 settings from several device tables
 * and decrypts them with the deprecated DES routine. It then finds or creates a matching
 * credential through FillCredentialDetails and writes that credential's ID back, blanking the
 * inline community. oputilsCredentialMigration builds the static DES key before calling the
 * private migrations that decrypt. Other methods strip disallowed characters from stored text,
 * re-register custom-field table definitions, rebuild task mappings, grant a restricted role,
 * adjust add-on license flags and files, and copy or delete folders on disk.
 */
package com.adventnet.netutils.fw;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.message.handler.OPUMsgHandler;
import com.adventnet.me.opmanager.operations.util.OpmPostInvocationUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.mickeyclient.oputils.SQLQueryAPI;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.nmap.utils.NmapUpgradeUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.ipam.CustomFieldUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SchemaBrowserUtil;
import com.adventnet.persistence.WritableDataObject;
import com.zoho.framework.utils.crypto.CryptoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.table.TableModel;

public class OpUtilsPostProcessor {
	private static Logger logger = 
			Logger.getLogger(OpUtilsPostProcessor.class.getName());
	
	/**
	 * Lazily created single instance. getInstance is synchronized, so concurrent first calls share
	 * one object, and the instance fields serverHomeDir and cfDataTypes therefore exist once per
	 * loaded class.
	 */
	private static OpUtilsPostProcessor oputilsPostProcessor = null;

	public static synchronized OpUtilsPostProcessor getInstance() {
		if(oputilsPostProcessor == null){ 
			oputilsPostProcessor = new OpUtilsPostProcessor();
        }
		return oputilsPostProcessor;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain the object.
	 */
	private OpUtilsPostProcessor() {		
	}
	
    /**
     * The same constant feeds both the legacy DES key built in oputilsCredentialMigration and the
     * CryptoUtil.encrypt calls that re-encrypt values in decriptCommunityString.
     */
    private static final String DES_KEY = "MLITE_ENCRYPT_DECRYPT";
    private static final char []HEX = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d', 'e','f'};
    /**
     * Both stay null until oputilsCredentialMigration builds them. A decrypt call made while
     * desSecretKey is null fails in Cipher.init and returns its input unchanged.
     */
    private static SecretKeyFactory desKeyFactory = null;
    private static SecretKey desSecretKey = null;
    /**
     * Read once, when the singleton is built. If server.home is unset this is null, and
     * deleteLoggedOnUserFolder then builds a path that begins with the text "null".
     */
    private String serverHomeDir = System.getProperty("server.home");
    
    @Deprecated
    private static int INT(char c) {
    	// Parses one hexadecimal digit by prefixing 0x, so 'a' gives 10 and 'F' gives 15. A
    	// character that is not a hex digit makes Integer.decode throw NumberFormatException.
    	return Integer.decode("0x"+c);
    }
    
    @Deprecated
    private static String B2S(byte[] bytes){return new String(bytes);}
    
    @Deprecated
    private static byte[]BASE16_DECODE(String b16str){
	   	// Turns each pair of hex digits into one byte. For "4a" the first digit gives 4 and the
	   	// second gives 10, so (4 << 4) | 10 = 74. On odd-length input, charAt(i + 1) throws on the
	   	// last pair, and a non-hex character throws from INT. decrypt catches both.
	   	int len = b16str.length();
	   	byte[] out = new byte[len/2];
	   	int j=0;
	   	for(int i=0; i<len; i+=2){
	   		int c1 = INT(b16str.charAt(i));
	   		int c2 = INT(b16str.charAt(i+1));
	   		int bt = (c1<<4)|(c2);
	   		out[j++] = (byte)bt;
	   	}
	   	return out;
    }
    
    // Legacy DES decryption of hex-encoded values; returns the input unchanged if it cannot be decrypted
    @Deprecated
    private static String decrypt(String cipherText) {
        // Any failure lands in the catch and returns the argument as it was: bad hex, a length
        // that is not a whole number of DES blocks, a missing key, or a null argument. Values that
        // were never encrypted therefore pass through as stored.
        try {
            // With the standard provider, plain "DES" means ECB mode with PKCS5 padding. The
            // decoded bytes must therefore form whole 8-byte blocks.
            Cipher desCipher = Cipher.getInstance("DES");
            desCipher.init(Cipher.DECRYPT_MODE, desSecretKey);
            cipherText.getBytes("UTF-8");
            byte []dc = desCipher.doFinal(BASE16_DECODE(cipherText));
            return B2S(dc);
         }catch(Exception e) {
             return cipherText;
        }
    }
	
    @Deprecated
	private String decryptString(String encrytedPass)
	{
		// Logs one warning per call, so every community or password run through a migration adds a
		// log line. A null argument comes back as null.
		logger.log(Level.WARNING, "xxxxxxx decryptString called");
		String dec = null;
		try
		{
			dec = decrypt(encrytedPass);
		}
		catch(Exception ex)
		{
			logger.log(Level.WARNING, " decryptValue -->{0}", ex);
			dec = encrytedPass;
		}
		return dec;
	}   
	
    /**
     * Builds the DES key first, then runs the five per-module credential migrations, and finally
     * re-encrypts the community columns of four tables. If key generation fails, only a warning is
     * logged and the migrations still run; each decrypt then returns its input as stored.
     */
    public void oputilsCredentialMigration() {
    	
		try {
		    // DESKeySpec uses only the first 8 bytes of the UTF-8 encoded constant.
		    DESKeySpec desKeySpec = new DESKeySpec(DES_KEY.getBytes("UTF-8"));
		    desKeyFactory = SecretKeyFactory.getInstance("DES");
		    desSecretKey = desKeyFactory.generateSecret(desKeySpec);
		}catch(Exception e) {
			logger.log(Level.WARNING, "Keygeneration failed");
		}
    	// Each migration has its own try/catch, so a failure in one does not stop the next. Across
    	// calls they share only the static key and the credential store they look up and add to.
    	spmCredentialMigration();
    	bwmCredentialMigration();
    	cfmCredentialMigration();
    	routerCredentialMigration();
    	dhcoScopeMonitorCredentialMigration();
    	
    	// Each call rewrites one column of one table on its own, so a failure in one table leaves
    	// the others unaffected.
    	decriptCommunityString("SNMPResources", "COMMUNITY_STRING");
    	decriptCommunityString("SNMPResources", "WRITE_COMMUNITY_STRING");
    	decriptCommunityString("SnmpCommunity", "COMMUNITY");
    	decriptCommunityString("CTInputConfig", "COMMUNITY");
    }
    
    public void removeStoredXSSVulnerablities() {
    	logger.log(Level.INFO, "Removing XSS contents in IPAM");
    	
    	// Each helper catches its own exceptions, so one failing table or column does not stop the
    	// rest of this pass.
    	removeStoredXSSinSubnetwork();
    	removeStoredXSSinCustomColumns();
    	removeStoredXSSinIPResources();
    	removeStoredXSSinTreegroups();
    	// SwitchPort.LOCATION goes through the same generic single-column helper as the
    	// IPResources and SNMPResources columns.
    	removeStoredXSS("SwitchPort", "LOCATION");
    	
    	logger.log(Level.INFO, "Removed XSS contents in IPAM");
    }
    
    /**
     * Unlike the other helpers, this one removes a fixed set of characters instead of testing a
     * pattern. It rewrites every fetched row, whether or not the value changed.
     */
    public void removeStoredXSSinTreegroups() {       
        try{
            logger.log(Level.INFO,  "Removing XSS contents in table {0} column", "TreeGroups");
            Criteria criteria = new Criteria(new Column("TreeGroups", "GROUPNAME"), null, 1);
            DataObject dobj = DataAccess.get("TreeGroups", criteria);
            
            if (dobj != null && (dobj.size("TreeGroups") > 0)) {
                Iterator itr = dobj.getRows("TreeGroups");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String values = ""+row.get("GROUPNAME");
                    
                    // The Java literal yields thirteen characters: < > = & ; ( ) \ { } ` ' and the
                    // double quote. For example "Lab(1)<b>" becomes "Lab1b".
                    String regx = "<>=&;()\\{}`\'\"";
                    char[] ca = regx.toCharArray();
                    
                    for (char c : ca) {
                        // Each character is removed with a literal replace rather than a regex, so
                        // none of them needs escaping.
                        values = values.replace(""+c, "");
                    }
                    
                    // Trimming runs after removal, so " A&B " is stored as "AB".
                    row.set("GROUPNAME", values.trim());
                    dobj.updateRow(row);
                }
                // One update persists every row marked in the DataObject. An exception before this
                // line leaves the table unchanged.
                DataAccess.update(dobj);
            }
            logger.log(Level.INFO,  "Removed XSS contents in table {0} column", "TreeGroups");
        }
        catch( Exception e)
        {
            logger.log(Level.WARNING, "Exception occured in removeStoredXSS(tablename,colName) {0}", e);
        }
    }
    
    /**
     * Applies the same test and replacement as removeStoredXSS(table, column) to four SubNetwork
     * columns together, so each row is written at most once.
     */
    public void removeStoredXSSinSubnetwork() {       
        try{
            logger.log(Level.INFO,  "Removing XSS contents in SUBNETWORK table");
            // The four per-column criteria are joined with or, so a row is fetched when any one of
            // them holds.
            Criteria criteria = new Criteria(new Column("SubNetwork", "SUBNET_NAME"), null, 1);
            criteria = criteria.or(new Criteria(new Column("SubNetwork", "SUBNET_DESC"), null, 1));
            criteria = criteria.or(new Criteria(new Column("SubNetwork", "VLAN_NAME"), null, 1));
            criteria = criteria.or(new Criteria(new Column("SubNetwork", "PHYSICAL_LOC"), null, 1));
            DataObject dobj = DataAccess.get("SubNetwork", criteria);
            
            if (dobj != null && (dobj.size("SubNetwork") > 0)) {
                Iterator itr = dobj.getRows("SubNetwork");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    // Used only in the warning logged for a changed row.
                    String networkAddress = ""+row.get("NETWORKADDRESS");
                    String subnetName = ""+row.get("SUBNET_NAME");
                    String subnetDesc = ""+row.get("SUBNET_DESC");
                    String vlanName = ""+row.get("VLAN_NAME");
                    String physicalLoc = ""+row.get("PHYSICAL_LOC");
                    
                    // A value that matches is left alone. The pattern accepts letters and digits
                    // of any script, whitespace and the punctuation listed in the class. Only
                    // values that fail are rewritten.
                    Pattern pattern = Pattern.compile("[\\p{L}\\p{N}-\\(\\).,_\\/\\s]*");                    
                    
                    if (!pattern.matcher(subnetName).matches()) {
                        // The replacement keeps a narrower set than the pattern accepts: only
                        // ASCII letters, digits, space and the characters listed survive. So
                        // "Café<b>" becomes "Cafb", not "Caféb".
                        row.set("SUBNET_NAME", subnetName.replaceAll("[^a-zA-Z0-9-_ ]", "").trim());
                    }
                    
                    if (!pattern.matcher(subnetDesc).matches()) {
                        row.set("SUBNET_DESC", subnetDesc.replaceAll("[^a-zA-Z0-9-_ ]", "").trim());
                    }
                    
                    if (!pattern.matcher(vlanName).matches()) {
                        row.set("VLAN_NAME", vlanName.replaceAll("[^a-zA-Z0-9-_ ]", "").trim());
                    }
                    
                    if (!pattern.matcher(physicalLoc).matches()) {
                        row.set("PHYSICAL_LOC", physicalLoc.replaceAll("[^a-zA-Z0-9-_ ]", "").trim());
                    }
                    
                    // Re-tests the original local strings, not the rewritten row values. A row is
                    // therefore marked for update exactly when at least one of the four tests
                    // above failed.
                    if (!pattern.matcher(subnetName).matches() || !pattern.matcher(subnetDesc).matches() || 
                            !pattern.matcher(vlanName).matches() || !pattern.matcher(physicalLoc).matches()) {
                        dobj.updateRow(row);
                        logger.log(Level.WARNING, "XSS detected and removed in {0}", networkAddress);
                    }
                }
                // Called whenever rows were fetched, even if none was marked; only rows passed to
                // updateRow carry changes.
                DataAccess.update(dobj);
            }
            logger.log(Level.INFO,  "Removed XSS contents in SUBNETWORK table");
        }
        catch( Exception e)
        {
            logger.log(Level.WARNING, "Exception occured in removeStoredXSSinSubnetwork {0}", e);
        }
    }
    
    public void removeStoredXSSinCustomColumns() {
    	logger.log(Level.INFO,  "Removing XSS contents in custom columns");
    	// DEFAULT_VALUE is scanned as a plain column. The four custom-field tables below go
    	// through the per-table overload, which scans only their columns whose DTYPE_ID is 1.
    	removeStoredXSS("CFColumnList", "DEFAULT_VALUE");
    	removeStoredXSS("SubnetLevelCustomField");
    	removeStoredXSS("IPAMIPLevelCustomField");   
        removeStoredXSS("SPMSwitchLevelCustomField");
        removeStoredXSS("SPMPortLevelCustomField");        
        logger.log(Level.INFO,  "Removed XSS contents in custom columns");
    }
    
    public void removeStoredXSSinIPResources() {
    	removeStoredXSS("IPResources", "ALIAS_NAME");
        removeStoredXSS("IPResources", "ASSERT_TAG");
        removeStoredXSS("SNMPResources", "SYSLOCATION");
    }
    
    /**
     * Generic pass over one column: fetches the rows matched by the criterion on that column,
     * rewrites only values that fail the allowed-character pattern, and saves all changes in one
     * update. A null cell reaching the loop becomes the text "null" through the string
     * concatenation, matches the pattern and is left as it is.
     */
    public void removeStoredXSS(String tableName, String columnName)
    {
        try{
            logger.log(Level.INFO,  "Removing XSS contents in table {0} column", tableName);
            Criteria criteria = new Criteria(new Column(tableName, columnName), null, 1);
            
            DataObject dobj = DataAccess.get(tableName, criteria);
                        
            if (dobj != null && (dobj.size(tableName) > 0)) {
                Iterator itr = dobj.getRows(tableName);
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    String values = ""+row.get(columnName);
                    
                    Pattern pattern = Pattern.compile("[\\p{L}\\p{N}-\\(\\).,_\\/\\s]*");
                    
                    // Example: "Floor 2<script>" fails because of < and >, and is stored as "Floor
                    // 2script".
                    if (!pattern.matcher(values).matches()) {
                        row.set(columnName, values.replaceAll("[^a-zA-Z0-9-_ ]", "").trim());
                        dobj.updateRow(row);
                        logger.log(Level.WARNING, "XSS detected and removed");
                    }
                }
                DataAccess.update(dobj);
            }
            logger.log(Level.INFO, "Removed XSS contents in table {0} column", tableName);
        }
        catch( Exception e)
        {
            logger.log(Level.WARNING, "Exception occured in removeStoredXSS(tablename,colName) {0}", e);
        }
    }
    
    /**
     * Gets the table's ID from CustomFieldUtil.getCFTableID and lists its registered custom-field
     * columns from CFColumnList. It runs the single-column overload on each column whose DTYPE_ID
     * is 1; columns of other data types are not scanned.
     */
    public void removeStoredXSS(String tableName)
    {
        try{
            logger.log(Level.INFO, "Removing XSS contents in table {0} column", tableName);
            Criteria criteria = new Criteria(new Column("CFColumnList", "TABLE_ID"), new CustomFieldUtil().getCFTableID(tableName), 0);
            DataObject dobj = DataAccess.get("CFColumnList", criteria);
            
            if (dobj != null && (dobj.size("CFColumnList") > 0)) {
                Iterator itr = dobj.getRows("CFColumnList");
                while (itr.hasNext()) {
                    Row row = (Row) itr.next();
                    // Unboxing a null DTYPE_ID throws. That ends the loop in the catch and skips
                    // the remaining columns of this table.
                    long dataType = (Long) row.get("DTYPE_ID");
                    String colName = ""+row.get("COLUMN_NAME");
                    if(dataType==1L) {
                        // Each call fetches and saves its own column, so a failure in a later
                        // column does not undo the columns already saved.
                        removeStoredXSS(tableName, colName);
                    }
                }
            }
            logger.log(Level.INFO, "Removed XSS contents in table {0} column", tableName);
        }
        catch( Exception e)
        {
            logger.log(Level.WARNING, "Exception occured in removeStoredXSS(tablename) {0}", e);
        }
    }
    
    /**
     * Joins TreeToSubNet to SubNetwork on NETID and returns the GID, as a string, of the mapping
     * row for the given network address. Returns null when there is no match; query exceptions
     * propagate to the caller.
     */
    private String getSubnetId(String networkAddress) throws Exception{  
        SelectQuery query = new SelectQueryImpl(new Table("TreeToSubNet"));
        query.addJoin(new Join("TreeToSubNet",
                "SubNetwork", new String[]{"NETID"}, new String[]{"NETID"}, 2));
        query.addSelectColumn(new Column("TreeToSubNet","NETID"));
        query.addSelectColumn(new Column("TreeToSubNet","GID"));
        query.addSelectColumn(new Column("SubNetwork","NETWORKADDRESS"));
        Criteria criteria = new Criteria(new Column("SubNetwork", "NETWORKADDRESS"), networkAddress, 0);
        query.setCriteria(criteria);
        DataObject dobj = DataAccess.get(query);
        if (dobj != null && (dobj.size("TreeToSubNet") > 0)){
            Row row = dobj.getRow("TreeToSubNet");
            // When several groups map to the same subnet, only the GID of the row getRow picks is
            // used.
            return ""+row.get("GID");
        }
        return null;
    }
    
    public void updateOpUtilsWidgetSubnetAddress(){
        try{
                Criteria criteria = new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "subnetAddress", 0);
                DataObject dobj = DataAccess.get("AddnlReportParams", criteria);
                if (dobj != null && (dobj.size("AddnlReportParams") > 0)) {
                    Iterator itr = dobj.getRows("AddnlReportParams");
                    while (itr.hasNext()) {
                        Row row = (Row) itr.next();
                        String subnetAddress = ""+row.get("VALUECOLUMN");
                        String subnetId = null;
                        // Skips the lookup for "All" in any case. subnetId then stays null, and
                        // the row falls to the "All" branch below.
                        if(IPAMAPIUtil.isNotNull(subnetAddress) && (!subnetAddress.equalsIgnoreCase("All"))) {
                            subnetId = getSubnetId(subnetAddress);
                        }
                        row.set("KEYCOLUMN", "subnetId");
                        if(IPAMAPIUtil.isNotNull(subnetId)) {
                            row.set("VALUECOLUMN", subnetId);
                        }
                        else{
                            row.set("VALUECOLUMN", "All");
                        }
                        dobj.updateRow(row);
                    }
                    // Rows are saved together, only after the loop. An exception from getSubnetId
                    // aborts before this line and leaves every row unchanged.
                    DataAccess.update(dobj);
                    logger.log(Level.INFO, "AddnlReportParams Migration {0} Rows updated" , dobj.size("AddnlReportParams"));
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                logger.log(Level.WARNING, "Problem while updating AddnlReportParams in PPM");
            }
    }
    
    public void updateExistingDHCPServers(){
    	try{
    		// Sets MAC_IP_CHANGES_ALERT_EXCLUDE to an empty value before touching DHCPServers;
    		// this runs even when no server row matches.
    		CommonUtil.addStaticPropertyValue("MAC_IP_CHANGES_ALERT_EXCLUDE", "");
            // Rows matched by this criterion on ServerType_Int all get the same fixed server type
            // name and type code 1.
            Criteria criteria = new Criteria(new Column("DHCPServers", "ServerType_Int"), null,0);
            DataObject dobj = DataAccess.get("DHCPServers", criteria);
            if (dobj != null && (dobj.size("DHCPServers") > 0)) {
                Iterator itr = dobj.getRows("DHCPServers");
                while (itr.hasNext()) {
                	Row row = (Row) itr.next();
                    row.set("ServerType", "Microsoft DHCP Server");
                    row.set("ServerType_Int", 1);
                    dobj.updateRow(row);
                }
                DataAccess.update(dobj);
                logger.log(Level.INFO, "DHCPSERVERS Migration {0} Rows updated", dobj.size("DHCPServers"));
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
            logger.log(Level.WARNING, "Problem while updating DHCPSERVERS in PPM");
        }
    }
    
	/**
	 * Re-encrypts one column. Each stored value goes through the deprecated DES decrypt and then
	 * through CryptoUtil.encrypt with DES_KEY, and the table is saved in a single update. A value
	 * that decrypt cannot process is encrypted as stored.
	 */
	private void decriptCommunityString(String table, String column) 
	{
		try {
			Criteria criteria = new Criteria(new Column(table, column), null, 1);
			DataObject dobj = DataAccess.get(table, criteria);   
			int i=1;
     	    if (dobj != null && (dobj.size(table) > 0))
     	    {
		        Iterator itr = dobj.getRows(table);
		        Hashtable snmpv1 = new Hashtable();
	    		while (itr.hasNext()) 
	    		{	   
	    			Row row = (Row)itr.next();
	    			String community = (String)row.get(column);
	    		    community = decryptString(community);
	    		    row.set(column, CryptoUtil.encrypt(community, 2, DES_KEY));
	    		    dobj.updateRow(row);
	    		}
	    		logger.log(Level.WARNING, "decriptCommunityString method community decripted in table {0}", table);
	    		DataAccess.update(dobj);	
     	    }
		}
        catch(Exception ex) 
        {
            logger.log(Level.WARNING, "Exception Occurred in decriptCommunityString method ");
            ex.printStackTrace();
        }
	}

	/**
	 * Moves each RouterDetails row from an inline community or joined v3 settings to a credential
	 * ID. Routers already holding a CREDENTIALID keep that ID but still pass the update below,
	 * which blanks COMMUNITY. snmpv1 caches decrypted community to ID and snmpv3 caches user name
	 * to ID for this run, so routers sharing a community or user reuse one credential.
	 */
	private void routerCredentialMigration() 
	{
		try {
			
       	 SelectQuery query = new SelectQueryImpl(new Table("RouterDetails"));
    	    Join join   = new Join("RouterDetails","SnmpRouterV3Settings",new String[] {"ID"},new String[] {"ROUTER_ID"},1);
    	    query.addJoin(join);
	           query.addSelectColumn(new Column("RouterDetails","ID"));
	           query.addSelectColumn(new Column("RouterDetails","SNMP_VERSION"));
	           query.addSelectColumn(new Column("RouterDetails","COMMUNITY"));
	           query.addSelectColumn(new Column("RouterDetails","ROUTERNAME"));
	           query.addSelectColumn(new Column("RouterDetails","CREDENTIALID"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","ROUTER_ID"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","USER_NAME"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","AUTH_PASSWORD"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","CONTEXT_NAME"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","AUTH_PROTOCOL"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","PRI_PROTOCOL"));
	           query.addSelectColumn(new Column("SnmpRouterV3Settings","PRI_PASSWORD"));
        	 
        	 DataObject dataObject = DataAccess.get(query);
			// Numbers credentials created in this run as OpUtils_Router_CRED1,
			// OpUtils_Router_CRED2 and so on. The counter advances only when a credential is
			// actually created.
			int i=1;
     	    Hashtable snmpv1 = new Hashtable();
     	    Hashtable snmpv3 = new Hashtable();
			if (dataObject != null && (dataObject.size("RouterDetails") > 0)) 
			{
				Iterator itr = dataObject.getRows("RouterDetails");
				while (itr.hasNext()) {
					Row spmInputConfigRow = (Row)itr.next();
					Long switchConfigId = (Long)spmInputConfigRow.get("ID");
					String switchName = (String)spmInputConfigRow.get("ROUTERNAME");
					Integer snmpVersion = (Integer)spmInputConfigRow.get("SNMP_VERSION");							

					Long credentialId = null;
					// A CREDENTIALID equal to "" counts as unmapped, so such a router is migrated
					// from its community or v3 settings.
					if(spmInputConfigRow.get("CREDENTIALID") != null && !spmInputConfigRow.get("CREDENTIALID").equals("")) 
					{
						logger.log(Level.WARNING, "routerCredentialMigration() credentialid is mapped already for device : {0}",switchName );
						credentialId = (Long) spmInputConfigRow.get("CREDENTIALID");
					}
					else
					{
						if(snmpVersion == 3) 
						{
							Criteria criteriav3 = new Criteria(new Column("SnmpRouterV3Settings", "ROUTER_ID"), switchConfigId, 0);
							// Takes the v3 settings row from the joined result by ROUTER_ID
							// instead of querying the table again.
							Row v3CredRow = dataObject.getRow("SnmpRouterV3Settings", criteriav3);
							String userName = ""+v3CredRow.get("USER_NAME");
							// The cache is checked first, so the database lookup and any creation
							// run once per distinct user name.
							if(snmpv3.containsKey(userName)) 
							{
								credentialId = (Long)snmpv3.get(userName);
							}
							else 
							{
								Criteria criteria = new Criteria(new Column("SNMPV3CREDENTIALDETAILS", "USERNAME"), userName, 0);
								DataObject credDataObj = DataAccess.get("SNMPV3CREDENTIALDETAILS", criteria);
								logger.log(Level.WARNING, "SNMP V1/V2  DataObject size : {0} for user {1}",new Object[] {credDataObj.size("SnmpCredentialDetails"),userName} );
								if (credDataObj != null && (credDataObj.size("SNMPV3CREDENTIALDETAILS") > 0)) 
								{	         		       
									// When several credentials share this USERNAME, only the first
									// is reused.
									Row credentialRow = credDataObj.getFirstRow("SNMPV3CREDENTIALDETAILS");
									if(credentialRow != null) 
									{
										credentialId = (Long)credentialRow.get("CREDENTIALID");
										snmpv3.put(userName, credentialId);
										logger.log(Level.WARNING, "SNMP V3 Credential manager already existed for switch : {0}",switchName);
									}
								}
								else 
								{
									logger.log(Level.WARNING, "SNMP V3 New Credential will create  for user : {0}",userName);
									// Passing the v3 row makes createSNMPCredential take its v3
									// branch and copy user, context, protocols and passwords from
									// it.
									credentialId = createSNMPCredential(null, null, v3CredRow,("OpUtils_Router_CRED"+(i++)));
									logger.log(Level.WARNING, "SNMP V3 New Credential is  created for user : {0}  credentialId {1}",new Object[] {userName,credentialId});
									if(credentialId != null) snmpv3.put(userName, credentialId);
								}
							}
							// Only marks the v3 row for deletion inside dataObject. It disappears
							// when the update after the loop succeeds. A router whose credential
							// could not be created keeps it.
							if(credentialId != null) {
							dataObject.deleteRow(v3CredRow);
							logger.log(Level.WARNING, " CFM snmp v3 row {0} delete for device: {1}", new Object[] {v3CredRow,switchName});
							}
						}
						else 
						{									
							String switchCommunity = ""+spmInputConfigRow.get("COMMUNITY");
							// The stored community may be DES ciphertext. Its decrypted text is
							// both the cache key and the value matched against READCOMMUNITY.
							switchCommunity = decryptString(switchCommunity);

							if(snmpv1.containsKey(switchCommunity)) 
							{
								credentialId = (Long)snmpv1.get(switchCommunity);
							}
							else 
							{
								Criteria criteria = new Criteria(new Column("SnmpCredentialDetails", "READCOMMUNITY"), switchCommunity, 0);
								DataObject credDataObj = DataAccess.get("SnmpCredentialDetails", criteria);
								if (credDataObj != null && (credDataObj.size("SnmpCredentialDetails") > 0)) 
								{	         		       
									Row credentialRow = credDataObj.getFirstRow("SnmpCredentialDetails");
									if(credentialRow != null) 
									{
										credentialId = (Long)credentialRow.get("CREDENTIALID");
										snmpv1.put(switchCommunity, credentialId);
										logger.log(Level.WARNING, "SNMP V1/V2 Credential already existed for switch : {0}",switchName);
									}
								}
								else 
								{
									// The community becomes the read community, and the write
									// community is stored as empty.
									credentialId = createSNMPCredential(switchCommunity, null, null, ("OpUtils_Router_CRED"+(i++)));
									if(credentialId != null) snmpv1.put(switchCommunity, credentialId);
									logger.log(Level.WARNING, "SNMP V1/V2 New Credential is created for community :  credentialid : {0}",new Object[] {credentialId});
								}
							}
						}
					}
					// A router whose credential could not be found or created keeps its community.
					if(credentialId != null) {
					// Blanks the inline community once the router points at a credential.
					spmInputConfigRow.set("COMMUNITY","");
					spmInputConfigRow.set("CREDENTIALID",credentialId);
					dataObject.updateRow(spmInputConfigRow);
					}

				}
				logger.log(Level.WARNING, "routerCredentialMigration() Before migrated dataObject : {0}",dataObject);
				// One update saves both the router rows and the v3 deletions marked above. An
				// exception anywhere in the loop skips it and leaves every router as it was;
				// credentials created before the exception are not removed by this method.
				DataAccess.update(dataObject);
			}
        }
        catch(Exception ex) 
        {
            logger.log(Level.WARNING, "Exception Occurred in routerCredentialMigration()");
            ex.printStackTrace();
        }
	}

	/**
	 * Same find-or-create flow as routerCredentialMigration, for ConfigFileInputConfig devices,
	 * with three differences. Every device is processed even if it already has a CREDENTIALID.
	 * Each device is saved by its own UpdateQuery keyed by DEVICEID. v1/v2 communities are matched
	 * against WRITECOMMUNITY and created as write communities.
	 */
	private void cfmCredentialMigration() 
	{
		try {
		
        	 SelectQuery query = new SelectQueryImpl(new Table("ConfigFileInputConfig"));
    	     Join join   = new Join("ConfigFileInputConfig","CFMSnmpV3Settings",new String[] {"DEVICEID"},new String[] {"DEVICEID"},1);
    	     query.addJoin(join);
	           query.addSelectColumn(new Column("ConfigFileInputConfig","DEVICEID"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","SNMP_VERSION"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","COMMUNITY"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","IPADDRESS"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","CREDENTIALID"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","DEVICEID"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","USER_NAME"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","AUTH_PASSWORD"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","CONTEXT_NAME"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","AUTH_PROTOCOL"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","PRI_PROTOCOL"));
	           query.addSelectColumn(new Column("CFMSnmpV3Settings","PRI_PASSWORD"));
        	 
        	 DataObject dataObject = DataAccess.get(query);
			// Numbers new credentials in this run as OpUtils_CFM_CRED1, OpUtils_CFM_CRED2 and so
			// on.
			int i=1;
     	    Hashtable snmpv1 = new Hashtable();
     	    Hashtable snmpv3 = new Hashtable();
			if (dataObject != null && (dataObject.size("ConfigFileInputConfig") > 0)) 
			{
				Iterator itr = dataObject.getRows("ConfigFileInputConfig");
				while (itr.hasNext()) {
					Row spmInputConfigRow = (Row)itr.next();
					Long switchConfigId = (Long)spmInputConfigRow.get("DEVICEID");
					String switchName = (String)spmInputConfigRow.get("IPADDRESS");
					Integer snmpVersion = (Integer)spmInputConfigRow.get("SNMP_VERSION");	

					{
						Long credentialId = null;
						if(snmpVersion == 3) 
						{
							Criteria criteriav3 = new Criteria(new Column("CFMSnmpV3Settings", "DEVICEID"), switchConfigId, 0);
							Row v3CredRow = dataObject.getRow("CFMSnmpV3Settings", criteriav3);
							String userName = ""+v3CredRow.get("USER_NAME");
							if(snmpv3.containsKey(userName)) 
							{
								credentialId = (Long)snmpv3.get(userName);
							}
							else 
							{
								Criteria criteria = new Criteria(new Column("SNMPV3CREDENTIALDETAILS", "USERNAME"), userName, 0);
								DataObject credDataObj = DataAccess.get("SNMPV3CREDENTIALDETAILS", criteria);
								logger.log(Level.WARNING, "SNMP V1/V2  DataObject size : {0} for user {1}",new Object[] {credDataObj.size("SnmpCredentialDetails"),userName} );
								if (credDataObj != null && (credDataObj.size("SNMPV3CREDENTIALDETAILS") > 0)) 
								{	         		       
									Row credentialRow = credDataObj.getFirstRow("SNMPV3CREDENTIALDETAILS");
									if(credentialRow != null) 
									{
										credentialId = (Long)credentialRow.get("CREDENTIALID");
										snmpv3.put(userName, credentialId);
										logger.log(Level.WARNING, "SNMP V3 Credential manager already existed for switch : {0}",switchName);
									}
								}
								else 
								{
									logger.log(Level.WARNING, "SNMP V3 New Credential will create  for user : {0}",userName);
									credentialId = createSNMPCredential(null, null, v3CredRow,("OpUtils_CFM_CRED"+(i++)));
									logger.log(Level.WARNING, "SNMP V3 New Credential is  created for user : {0}  credentialId {1}",new Object[] {userName,credentialId});
									if(credentialId != null) snmpv3.put(userName, credentialId);
								}
							}
							// The v3 settings row is deleted at once, before the device row is
							// updated below. If that update fails, the device keeps no v3 settings
							// and no CREDENTIALID. A device whose credential could not be created
							// keeps it.
							if(credentialId != null) {
							DataAccess.delete(v3CredRow);
							logger.log(Level.WARNING, " CFM snmp v3 id {0} delete for device: {1}", new Object[] {switchConfigId,switchName});
							}
						}
						else 
						{									
							String switchCommunity = ""+spmInputConfigRow.get("COMMUNITY");
							switchCommunity = decryptString(switchCommunity);

							if(snmpv1.containsKey(switchCommunity)) 
							{
								credentialId = (Long)snmpv1.get(switchCommunity);
							}
							else 
							{
								// Matches the decrypted community against WRITECOMMUNITY. The
								// router, SPM, BWM and DHCP migrations match READCOMMUNITY
								// instead.
								Criteria criteria = new Criteria(new Column("SnmpCredentialDetails", "WRITECOMMUNITY"), switchCommunity, 0);
								DataObject credDataObj = DataAccess.get("SnmpCredentialDetails", criteria);
								if (credDataObj != null && (credDataObj.size("SnmpCredentialDetails") > 0)) 
								{	         		       
									Row credentialRow = credDataObj.getFirstRow("SnmpCredentialDetails");
									if(credentialRow != null) 
									{
										credentialId = (Long)credentialRow.get("CREDENTIALID");
										snmpv1.put(switchCommunity, credentialId);
										logger.log(Level.WARNING, "SNMP V1/V2 Credential already existed for switch : {0}",switchName);
									}
								}
								else 
								{
									// Passes the community as the second argument, so the new
									// credential stores it as the write community and stores an
									// empty read community.
									credentialId = createSNMPCredential(null, switchCommunity, null, ("OpUtils_CFM_CRED"+(i++)));
									if(credentialId != null) snmpv1.put(switchCommunity, credentialId);
									logger.log(Level.WARNING, "SNMP V1/V2 New Credential is created for device : {0}  credentialid : {1}",new Object[] {switchName,credentialId});
								}
							}
						}
						// A device whose credential could not be found or created keeps its community.
						if(credentialId != null) {
						try {
							// Each device is written on its own, so a failure here affects only
							// this device and the loop goes on. The fetched DataObject itself is
							// never saved.
							UpdateQuery updateQuery = new UpdateQueryImpl("ConfigFileInputConfig");
							updateQuery.setUpdateColumn("COMMUNITY","");
							updateQuery.setUpdateColumn("CREDENTIALID",credentialId);
							updateQuery.setCriteria(new Criteria(new Column("ConfigFileInputConfig", "DEVICEID"), switchConfigId, 0));
							DataAccess.update(updateQuery);                
							logger.log(Level.WARNING, "CFM credential id mapped successfully for switch : {0} credential id  {1}",new Object[] {switchName,credentialId});   
						}
						catch(Exception ex) 
						{
							ex.printStackTrace();
							logger.log(Level.WARNING, "Exception Occurred in update credential id cfmCredentialMigration()");
						}	
						}
					}

				}
			}
		}
     	catch(Exception ex) 
     	{
     		logger.log(Level.WARNING, "Exception Occurred in cfmCredentialMigration()");
     		ex.printStackTrace();
     	}
	}
	
    /**
     * Migrates the BandWidthHost rows matched by the COMMUNITY criterion. A cached or existing
     * credential is reused by decrypted community; otherwise OpUtils_BWM_CRED<n> is created. Each
     * migrated host is persisted by its own UpdateQuery. The changes made in dobj only appear in
     * the log line after the loop.
     */
    private void bwmCredentialMigration() 
    {
        try {
    	int i=1;
        Criteria criteria = new Criteria(new Column("BandWidthHost", "COMMUNITY"), null, 1);
        DataObject dobj = DataAccess.get("BandWidthHost", criteria);
        if (dobj != null && (dobj.size("BandWidthHost") > 0)) {
	        Iterator itr = dobj.getRows("BandWidthHost");
     	    Hashtable snmpv1 = new Hashtable();
     	   while (itr.hasNext()) 
     	    {
     		  Long credentialId = null;
              Row row = (Row) itr.next();
              String community = (String)row.get("COMMUNITY");
              community = decryptString(community);
              if(snmpv1.containsKey(community)) 
              {
            	  credentialId = (Long)snmpv1.get(community);
      			logger.log(Level.WARNING, "BWM Credential migration... 111 credential id : " + credentialId + " for device " + row.get("IPADDRESS"));
              }
              else 
              {
	                // Queries the credential table under the spelling SNMPCREDENTIALDETAILs,
	                // matching READCOMMUNITY, and uses only its first row.
	                Criteria c1 = new Criteria(new Column("SNMPCREDENTIALDETAILs", "READCOMMUNITY"), community, 0);
	                DataObject dt = DataAccess.get("SNMPCREDENTIALDETAILs",c1);
	                Row r=dt.getFirstRow("SNMPCREDENTIALDETAILs");
	                if(r!=null)
	                {
	              	  credentialId = (Long)r.get("CREDENTIALID");
	              	  snmpv1.put(community, credentialId);
	        			logger.log(Level.WARNING, "BWM Credential migration... 222 available in credential manager credential id : " + credentialId + " for device " + row.get("IPADDRESS"));
	                }
	                else 
	                {
	              	  credentialId = createSNMPCredential(community, null, null, "OpUtils_BWM_CRED"+(i++));
	        			logger.log(Level.WARNING, "BWM Credential migration... 333 created new credential id : " + credentialId + " for device " + row.get("IPADDRESS"));
	                }
	                // Caches the ID found by either branch, so later hosts with the same community
	                // skip both the lookup and creation.
	                if(credentialId != null) snmpv1.put(community, credentialId);
              }
              if(credentialId!=null)
              {  
	              // These in-memory changes only feed the log after the loop; the UpdateQuery
	              // below is what writes the row.
	              row.set("CREDENTIALID",credentialId);
	              row.set("COMMUNITY","");
	              dobj.updateRow(row);
	              try {
	                  UpdateQuery updateQuery = new UpdateQueryImpl("BandWidthHost");
	                  updateQuery.setUpdateColumn("COMMUNITY","");
	                  updateQuery.setUpdateColumn("CREDENTIALID",credentialId);
	                  // Keyed by the host's ID, so only this host's row changes, and a failure is
	                  // logged without stopping the loop.
	                  updateQuery.setCriteria(new Criteria(new Column("BandWidthHost", "ID"), row.get("ID"), 0));
	                  DataAccess.update(updateQuery);                
	                  logger.log(Level.WARNING, "BWM credential id mapped successfully for ip address : {0} credential id  {1}",new Object[] {row.get("IPADDRESS"),credentialId});   
	              }
	              catch(Exception ex) {
	              	ex.printStackTrace();
	      			logger.log(Level.WARNING, "Exception Occurred in update credential id bwmCredentialMigration()");
	    					
	              }	
              }
     	     }
     	    logger.log(Level.WARNING, "BWM DataObject after updated credential  " + dobj);
        }
        }
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING, "Exception Occurred in on updating credentials in bwmCredentialMigration method ");
        	ex.printStackTrace();
        }

	}

    /**
     * Same flow as bwmCredentialMigration, for DHCPServer rows, with names DHCP_SCOPE_CRED<n>. The
     * difference is that changes collect in dobj and are saved in one update after the loop.
     */
    private void dhcoScopeMonitorCredentialMigration() 
    {
        try {
    	 int i=1;
        Criteria criteria = new Criteria(new Column("DHCPServer", "COMMUNITY"), null, 1);
        DataObject dobj = DataAccess.get("DHCPServer", criteria);
        if (dobj != null && (dobj.size("DHCPServer") > 0)) {
	        Iterator itr = dobj.getRows("DHCPServer");
     	    Hashtable snmpv1 = new Hashtable();
     	   while (itr.hasNext()) 
     	    {
     		  Long credentialId = null;
              Row row = (Row) itr.next();
              String community = (String)row.get("COMMUNITY");
              community = decryptString(community);
              if(snmpv1.containsKey(community)) 
              {
            	  credentialId = (Long)snmpv1.get(community);
      			logger.log(Level.WARNING, "dhcoScopeMonitorCredentialMigration Credential migration... 111 credential id : " + credentialId + " for device " + row.get("IPADDRESS"));
              }
              else 
              {
	            Criteria c1 = new Criteria(new Column("SNMPCREDENTIALDETAILs", "READCOMMUNITY"), community, 0);
	            DataObject dt = DataAccess.get("SNMPCREDENTIALDETAILs",c1);
	            Row r=dt.getFirstRow("SNMPCREDENTIALDETAILs");
	            if(r!=null)
	            {
	            	credentialId = (Long)r.get("CREDENTIALID");
	            	snmpv1.put(community, credentialId);
	      			logger.log(Level.WARNING, "dhcoScopeMonitorCredentialMigration Credential migration... 222 available in credential manager credential id : " + credentialId + " for device " + row.get("IPADDRESS"));
	            }
	            else 
	            {
	            	credentialId = createSNMPCredential(community, null, null, "DHCP_SCOPE_CRED"+(i++));
	      			logger.log(Level.WARNING, "dhcoScopeMonitorCredentialMigration Credential migration... 333 created new credential id : " + credentialId + " for  device " + row.get("IPADDRESS"));
	            }
	            if(credentialId != null) snmpv1.put(community, credentialId);
              }
              if(credentialId!=null)
              {  
            	  row.set("CREDENTIALID",credentialId);
            	  row.set("COMMUNITY","");
            	  dobj.updateRow(row);
              }
     	     }
     	    logger.log(Level.WARNING, "dhcoScopeMonitorCredentialMigration DataObject after updated credential  " + dobj);
     	    // Saved only when the loop finishes. An exception in any iteration leaves every
     	    // DHCPServer row unchanged, while credentials created before it remain.
     	    DataAccess.update(dobj);
        }
        }
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING, "Exception Occurred in on updating credentials in bwmCredentialMigration method ");
        	ex.printStackTrace();
        }

	}
	/**
	 * Migrates SPMInputConfig switches that have no CREDENTIALID, with their joined v3 settings.
	 * Each switch gets a cached, existing or new credential named OpUtils_SPM_CRED<n>, and is
	 * saved by its own UpdateQuery. v3 settings are not deleted per switch but by a single delete
	 * after the loop.
	 */
	private void spmCredentialMigration() {
        try {
        	
       	 SelectQuery query = new SelectQueryImpl(new Table("SPMInputConfig"));
    	    Join join   = new Join("SPMInputConfig","SnmpV3Settings",new String[] {"CONFIG_ID"},new String[] {"CONFIG_ID"},1);
    	    query.addJoin(join);
	           query.addSelectColumn(new Column("SPMInputConfig","SWITCHNAME"));
	           query.addSelectColumn(new Column("SPMInputConfig","CONFIG_ID"));
	           query.addSelectColumn(new Column("SPMInputConfig","SWITCH_ID"));
	           query.addSelectColumn(new Column("SPMInputConfig","SWITCH_COMMUNITY"));
	           query.addSelectColumn(new Column("SPMInputConfig","SNMP_VERSION"));
	           query.addSelectColumn(new Column("SPMInputConfig","CREDENTIALID"));
	           query.addSelectColumn(new Column("SnmpV3Settings","CONFIG_ID"));
	           query.addSelectColumn(new Column("SnmpV3Settings","USER_NAME"));
	           query.addSelectColumn(new Column("SnmpV3Settings","AUTH_PASSWORD"));
	           query.addSelectColumn(new Column("SnmpV3Settings","CONTEXT_NAME"));
	           query.addSelectColumn(new Column("SnmpV3Settings","AUTH_PROTOCOL"));
	           query.addSelectColumn(new Column("SnmpV3Settings","PRI_PROTOCOL"));
	           query.addSelectColumn(new Column("SnmpV3Settings","PRI_PASSWORD"));
	         // Restricts the fetch to unmapped switches; the null check inside the loop repeats
	         // this test on each row.
	         query.setCriteria(new Criteria(new Column("SPMInputConfig", "CREDENTIALID"), null, 0));
        	 
        	 DataObject dataObject = DataAccess.get(query);
			int i=1;
     	    Hashtable snmpv1 = new Hashtable();
     	    Hashtable snmpv3 = new Hashtable();
			if (dataObject != null && (dataObject.size("SPMInputConfig") > 0)) 
			{
				Iterator itr = dataObject.getRows("SPMInputConfig");
				while (itr.hasNext()) {
					Row spmInputConfigRow = (Row)itr.next();
						Long switchConfigId = (Long)spmInputConfigRow.get("CONFIG_ID");
						Long switchId = (Long)spmInputConfigRow.get("SWITCH_ID");
						String switchName = (String)spmInputConfigRow.get("SWITCHNAME");
						Integer snmpVersion = (Integer)spmInputConfigRow.get("SNMP_VERSION");							
						if(spmInputConfigRow.get("CREDENTIALID") == null) 
						{
							logger.log(Level.WARNING, "CredentialID is not mapped with switch {0}",new Object[] {switchName});
							Long credentialId = null;
							if(snmpVersion == 3) 
							{
								Criteria criteriav3 = new Criteria(new Column("SnmpV3Settings", "CONFIG_ID"), switchConfigId, 0);
								// The v3 settings row comes from the joined result and stays in
								// place here. The bulk delete after the loop removes it once the
								// switch has a credential.
								Row v3CredRow = dataObject.getRow("SnmpV3Settings", criteriav3);
								String userName = ""+v3CredRow.get("USER_NAME");
								if(snmpv3.containsKey(userName)) 
								{
									credentialId = (Long)snmpv3.get(userName);
								}
								else 
								{
									Criteria criteria = new Criteria(new Column("SNMPV3CREDENTIALDETAILS", "USERNAME"), userName, 0);
									DataObject credDataObj = DataAccess.get("SNMPV3CREDENTIALDETAILS", criteria);
									logger.log(Level.WARNING, "SNMP V1/V2  DataObject size : {0} for user {1}",new Object[] {credDataObj.size("SnmpCredentialDetails"),userName} );
									if (credDataObj != null && (credDataObj.size("SNMPV3CREDENTIALDETAILS") > 0)) 
									{	         		       
										Row credentialRow = credDataObj.getFirstRow("SNMPV3CREDENTIALDETAILS");
										if(credentialRow != null) 
										{
											credentialId = (Long)credentialRow.get("CREDENTIALID");
											snmpv3.put(userName, credentialId);
											logger.log(Level.WARNING, "SNMP V3 Credential manager already existed for switch : {0}",switchName);
										}
									}
									else 
									{
										logger.log(Level.WARNING, "SNMP V3 New Credential will create  for user : {0}",userName);
										credentialId = createSNMPCredential(null, null, v3CredRow,("OpUtils_SPM_CRED"+(i++)));
										logger.log(Level.WARNING, "SNMP V3 New Credential is  created for user : {0}  credentialId {1}",new Object[] {userName,credentialId});
										if(credentialId != null) snmpv3.put(userName, credentialId);
									}
								}
							}
							else 
							{									
								String switchCommunity = ""+spmInputConfigRow.get("SWITCH_COMMUNITY");
								switchCommunity = decryptString(switchCommunity);
								if(snmpv1.containsKey(switchCommunity)) 
								{
									credentialId = (Long)snmpv1.get(switchCommunity);
								}
								else 
								{
									Criteria criteria = new Criteria(new Column("SnmpCredentialDetails", "READCOMMUNITY"), switchCommunity, 0);
									DataObject credDataObj = DataAccess.get("SnmpCredentialDetails", criteria);
									logger.log(Level.WARNING, "SNMP V1/V2  DataObject");
									if (credDataObj != null && (credDataObj.size("SnmpCredentialDetails") > 0)) 
									{	         		       
										Row credentialRow = credDataObj.getFirstRow("SnmpCredentialDetails");
										if(credentialRow != null) 
										{
											credentialId = (Long)credentialRow.get("CREDENTIALID");
											snmpv1.put(switchCommunity, credentialId);
											logger.log(Level.WARNING, "SNMP V1/V2 Credential already existed for switch : {0}",switchName);
										}
									}
									else 
									{
										logger.log(Level.WARNING, "SNMP V1/V2 New Credential will create");
										// The counter advances inside this name and again two
										// lines below. So a new v1/v2 credential moves it by two
										// (OpUtils_SPM_CRED1, then OpUtils_SPM_CRED3), while a new
										// v3 credential moves it by one.
										credentialId = createSNMPCredential(switchCommunity, null, null, ("OpUtils_SPM_CRED"+(i++)));
										if(credentialId != null) snmpv1.put(switchCommunity, credentialId);
										i++;
										logger.log(Level.WARNING, "SNMP V1/V2 New Credential is created f");
									}
								}
							}
							// A switch whose credential could not be found or created keeps its
							// community.
							if(credentialId != null) {
							try {
								// Blanks SWITCH_COMMUNITY and sets CREDENTIALID for this CONFIG_ID
								// only. A failure is logged, and the loop moves on to the next
								// switch.
								UpdateQuery updateQuery = new UpdateQueryImpl("SPMInputConfig");
								updateQuery.setUpdateColumn("SWITCH_COMMUNITY","");
								updateQuery.setUpdateColumn("CREDENTIALID",credentialId);
								updateQuery.setCriteria(new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), switchConfigId, 0));
								DataAccess.update(updateQuery);                
								logger.log(Level.WARNING, "SPM credential id mapped successfully for switch : {0} credential id  {1}",new Object[] {switchName,credentialId});
							}
							catch(Exception ex) 
							{
								ex.printStackTrace();
								logger.log(Level.WARNING, "Exception Occurred in update credential id spmCredentialMigration()");
							}	
							}

						}
						else 
						{
							logger.log(Level.WARNING, "CredentialID {0} already mapped with switch {1}",new Object[] {spmInputConfigRow.get("CREDENTIALID"),switchName});
						}


				}
					// Must come after the loop, because each v3 switch reads its settings from the
					// joined result. The call is reached only when at least one unmapped switch
					// was fetched. Switches still without a credential keep their settings.
					SelectQuery unmappedQuery = new SelectQueryImpl(new Table("SPMInputConfig"));
					unmappedQuery.addSelectColumn(new Column("SPMInputConfig", "CONFIG_ID"));
					unmappedQuery.setCriteria(new Criteria(new Column("SPMInputConfig", "CREDENTIALID"), null, 0));
					DataAccess.delete("SnmpV3Settings", new Criteria(new Column("SnmpV3Settings", "CONFIG_ID"), new DerivedColumn("unmappedSwitches", unmappedQuery), 9));
			logger.log(Level.WARNING, "spmCredentialMigration() SPM credential migrated Successfully ");
			}

        }
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING, "Exception Occurred in spmCredentialMigration()");
        	ex.printStackTrace();
        }
	}
	
	/**
	 * Creates one credential with port 161, timeout 5 and retries 2, and returns its ID looked up
	 * by name. A non-null v3CredRow selects SNMP v3. Otherwise v1/v2 is used, and a null community
	 * is stored as "". Returns null when anything throws; the callers then leave that device's
	 * community and settings as they are.
	 */
	private Long createSNMPCredential(String community, String wCommunity, Row v3CredRow, String credentialName)
	{
		Long credentialId = null;
		try {
			Properties prop = new Properties();
			prop.setProperty("credentialName", credentialName);
			prop.setProperty("port", "161");
			prop.setProperty("timeout", "5");
			prop.setProperty("retries", "2");
			prop.setProperty("update", "false");
			prop.setProperty("description", "OpUtils credential");
			String version = "";
			String type = "";
			if(v3CredRow != null) {
				version = "v3";
				type = "SNMP v3";
				String contextUserName = ""+v3CredRow.get("USER_NAME");				
				String contextName = ""+v3CredRow.get("CONTEXT_NAME");
				prop.setProperty("username", contextUserName);
				prop.setProperty("contextname", contextName);
        		String authProtocol = ""+v3CredRow.get("AUTH_PROTOCOL");	
        		// An auth protocol that is empty or "none" in any case stores "None". The privacy
        		// settings are then not set at all, because they are examined only in the else
        		// branch.
        		if(authProtocol.equals("") || authProtocol.toLowerCase().equals("none")) 
        		{
        			prop.setProperty("authProtocol", "None");      				
        		}
        		else 
        		{
        			// Stored passwords go through the DES decrypt, so the credential receives
        			// plain text when decryption succeeds and the stored value otherwise.
        			String authPwd =  decryptString(""+v3CredRow.get("AUTH_PASSWORD"));
        			prop.setProperty("authPwd", authPwd);
        			prop.setProperty("authProtocol", ""+v3CredRow.get("AUTH_PROTOCOL"));
        			String privProtocol = ""+v3CredRow.get("PRI_PROTOCOL");
        			// Privacy is checked only when authentication is set. Empty or "none" gives
        			// "None" and no privacy password.
        			if(privProtocol.equals("") || privProtocol.toLowerCase().equals("none"))
        			{
        				prop.setProperty("privProtocol", "None");	        				
        			}
        			else 
        			{
            			String privPwd =  decryptString(""+v3CredRow.get("PRI_PASSWORD"));
        				prop.setProperty("privProtocol", ""+v3CredRow.get("PRI_PROTOCOL"));
        				prop.setProperty("privPwd", privPwd);
        			}
        		}
			}
			else {
				version = "v1/v2";
				type  = "SNMP v1/v2";
				// These two values are written only in the v1/v2 branch; a v3 credential gets no
				// community properties.
				prop.setProperty("writeCommunity", wCommunity == null ? "" : wCommunity);
				prop.setProperty("readCommunity", community == null ? "" : community);
			}
			prop.setProperty("version", version);
			prop.setProperty("credentialType", type);
			FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
			fillCredentDetails.updateCredentials(prop, "add");
			// The ID is found by credentialName after the add rather than returned by it, so the
			// result depends on the name identifying the credential just added.
			credentialId = fillCredentDetails.getCredentialID(credentialName);
			logger.log(Level.WARNING, "SNMP Credential added for credential  : {0} || Credential ID :: {1}",new Object[] {credentialName,credentialId});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return credentialId;
	}

     /**
      * Gives NetworkMonitor rows that have a community but no CREDENTIALID a v1/v2 credential. A
      * community not yet in the credential table gets a new NWM_CRED<n> with retries 0. A known
      * community reuses the first matching credential. Communities are used as stored, without the
      * DES decrypt.
      */
     public void createSNMPCredentialForNetworkMonitor() {
        try {
		// Snapshot of every READCOMMUNITY value in the credential table, used to choose between
		// creating and reusing.
		DataObject d = DataAccess.get("SNMPCREDENTIALDETAILs",(Criteria)null);
		List <String> clist =new ArrayList();
		if (d != null && (d.size("SNMPCREDENTIALDETAILs") > 0)) {                
			Iterator itr = d.getRows("SNMPCREDENTIALDETAILs");
			while (itr.hasNext()) {
				Row communityrow = (Row)itr.next();
				clist.add((String) communityrow.get("READCOMMUNITY"));
			}
		}
		
		// Incremented before use, so names start at NWM_CRED1.
		int i=0;
        Criteria criteria = new Criteria(new Column("NetworkMonitor", "CREDENTIALID"), null, 0);
        DataObject dobj = DataAccess.get("NetworkMonitor", criteria);
        if (dobj != null && (dobj.size("NetworkMonitor") > 0)) {
	        Iterator itr = dobj.getRows("NetworkMonitor");
     	    while (itr.hasNext()){
     		  Row communityrow = (Row) itr.next();
              Long credentialId = (Long)communityrow.get("CREDENTIALID");
              String switchCommunity = (String) communityrow.get("COMMUNITY");
              // The fetch already targets CREDENTIALID. This check also skips rows that have no
              // community to migrate.
              if(credentialId==null && switchCommunity !=null) {
				if(!clist.contains(switchCommunity)) {
				try {
			        Properties prop = new Properties();
					String credentialName = "NWM_CRED" + (++i);
					prop.setProperty("credentialName", credentialName);
					prop.setProperty("writeCommunity", "");
					prop.setProperty("readCommunity", switchCommunity);					
					prop.setProperty("port", "161");
					prop.setProperty("timeout", "5");
					prop.setProperty("retries", "0");
					prop.setProperty("update", "false");
					prop.setProperty("description", "-");
					String version = "";
					String type = "";
					version = "v1/v2";
					type  = "SNMP v1/v2";									
					prop.setProperty("version", version);
					prop.setProperty("credentialType", type);
					FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
					fillCredentDetails.updateCredentials(prop, "add");
					credentialId = fillCredentDetails.getCredentialID(credentialName);
					communityrow.set("CREDENTIALID",credentialId);
					dobj.updateRow(communityrow);
					// Saves the whole DataObject after each assignment, so rows already handled
					// are kept even if a later row fails.
					DataAccess.update(dobj);
					// Adding the community here sends later rows with the same community to the
					// reuse branch, instead of creating a second credential.
					clist.add(switchCommunity);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				}
				else {
					// Reuse path: takes the first credential whose READCOMMUNITY equals the
					// community.
					Criteria c1 = new Criteria(new Column("SNMPCREDENTIALDETAILs", "READCOMMUNITY"), switchCommunity, 0);
					DataObject dt = DataAccess.get("SNMPCREDENTIALDETAILs",c1);
					Row r=dt.getFirstRow("SNMPCREDENTIALDETAILs");
					credentialId = (Long)r.get("CREDENTIALID");
					communityrow.set("CREDENTIALID",credentialId);
					dobj.updateRow(communityrow);
					DataAccess.update(dobj);
				}
			}
		  }
		}
		}
		catch(Exception ex) {
		   	logger.log(Level.WARNING, "Exception Occurred in on updating credentials");
		    ex.printStackTrace();
		        }
		}
	
    /**
     * Ensures OpUtilsToolToTask mappings exist for three workflow tasks. After removing two
     * obsolete mappings and tasks, it fetches the existing mappings and the TaskEngine_Task rows
     * with their Scheduled_Task rows. For each task it inserts a mapping only when none exists for
     * that task's WFTOOL_ID.
     */
    public void addNetworkingToolsTasks() {
        try{
	// This inner try swallows every exception silently, so the mapping pass below runs even if the
	// cleanup fails.
	try
	{
    	// Remove the obsolete scheduled report and database backup tasks
    	Criteria criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[] { "SPM_SCHREP_", "FB_DATABASE_BACKUP" }, 8);
    	DataAccess.delete("OpUtilsToolToTask", criteria);	
    	// Task rows carry the tool ID with a wflow suffix, so the names here are the tool IDs
    	// above plus "wflow".
    	criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), new String[] { "SCHEDULED_REPORTwflow", "FB_DATABASE_BACKUPwflow" }, 8);
    	DataAccess.delete("TaskEngine_Task", criteria);

	}
	catch(Exception e) {
	}

    
    	Criteria criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"CONFIGFILEVIEWER","BM_DATADUMP","BANDWIDTH_MONITOR"}, 8);
        List tableNames = new ArrayList();
        tableNames.add("TaskEngine_Task");
        tableNames.add("Scheduled_Task");
        // Existing mappings are fetched once. Rows inserted during the loop go into separate
        // DataObjects, so the null checks below see only what existed before this call.
        DataObject toolToTaskObj = DataAccess.get("OpUtilsToolToTask", criteria);
        criteria = new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), new String[] {"CONFIGFILEVIEWERwflow","BM_DATADUMPwflow","BANDWIDTH_MONITORwflow"}, 8);
        // Fetches TaskEngine_Task and Scheduled_Task rows into one DataObject, so each task's
        // schedule is found by TASK_ID without another query.
        DataObject taskEngObj = DataAccess.get(tableNames, criteria);
        Iterator itr =  taskEngObj.getRows("TaskEngine_Task");
        while(itr.hasNext())
        {
            Row taskEngineRow = (Row)itr.next();
            if(taskEngineRow != null) {
            	String taskName = ""+taskEngineRow.get("TASK_NAME");
            	String taskId = ""+taskEngineRow.get("TASK_ID");
                // TASK_ID is read as text and parsed back into a Long, both for this criterion and
                // for the new rows.
                criteria = new Criteria(new Column("Scheduled_Task", "TASK_ID"), new Long(taskId), 0);
                Row scheduledTaskRow = taskEngObj.getRow("Scheduled_Task", criteria);  
                String scheduleId = ""+scheduledTaskRow.get("SCHEDULE_ID");
                // Task names are compared ignoring case.
                if(taskName.equalsIgnoreCase("CONFIGFILEVIEWERwflow")){
                    criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"CONFIGFILEVIEWER"}, 8);
                    Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);  
                    if(toolToTaskRow == null) {
                        try {
                        // The config viewer mapping is a single Daily tool row, with no scheduler
                        // or periodic rows.
                        toolToTaskRow = new Row("OpUtilsToolToTask");
                        toolToTaskRow.set("TOOL_ID", "CONFIGFILEVIEWER");
                        toolToTaskRow.set("TOOLNAME", "Config File Manager");
                        toolToTaskRow.set("WFTOOL_ID", "CONFIGFILEVIEWER");
                        toolToTaskRow.set("TASK_ID", new Long(taskId));
                        toolToTaskRow.set("TYPE", "Daily");
                        DataObject dataObject = new WritableDataObject();
                        dataObject.addRow(toolToTaskRow);
                        // Each insert has its own try, so a failed add for one tool does not stop
                        // the others.
                        DataAccess.add(dataObject);}
                        catch(Exception e) {
                            // Each insert has its own catch, so a failure is logged with the
                            // exception and the loop continues with the next task.
                            logger.log(Level.WARNING, "Exception Occurred in adding the tool to task mapping in addNetworkingToolsTasks(), {0}", e);
                        }
                    }
                }               
                else if(taskName.equalsIgnoreCase("BM_DATADUMPwflow")) {
                    criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"BM_DATADUMP"}, 8);
                    Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);  
                    if(toolToTaskRow == null) {
                        try {
                        toolToTaskRow = new Row("OpUtilsToolToTask");
                        // The data-dump task is mapped under TOOL_ID BANDWIDTH_MONITOR with its
                        // own WFTOOL_ID BM_DATADUMP. It also gets an OputilsScheduler row and a
                        // Periodic row on the same schedule ID.
                        toolToTaskRow.set("TOOL_ID", "BANDWIDTH_MONITOR");
                        toolToTaskRow.set("TOOLNAME", "BW Data compressor");
                        toolToTaskRow.set("WFTOOL_ID", "BM_DATADUMP");
                        toolToTaskRow.set("TASK_ID", new Long(taskId));
                        toolToTaskRow.set("TYPE", "Minutely");
                        Row opuScheRow = new Row("OputilsScheduler");
                        opuScheRow.set("SCHEDULE_ID", new Long(scheduleId));
                        opuScheRow.set("RECURRENCE_DETAILS", "On 00 : 10, every 15 minutes(s)");
                        opuScheRow.set("RECURRENCE_TYPE", "Minutely");
                        
                        Row periodicRow = new Row("Periodic");
                        periodicRow.set("SCHEDULE_ID", new Long(scheduleId));
                        // TIME_PERIOD 15 pairs with the 15 in the recurrence text above.
                        // START_DATE is the current time in milliseconds.
                        periodicRow.set("TIME_PERIOD", new Long("15"));
                        periodicRow.set("START_DATE", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                        DataObject dataObject = new WritableDataObject();
                        dataObject.addRow(toolToTaskRow);
                        dataObject.addRow(opuScheRow);
                        dataObject.addRow(periodicRow);
                        // All three rows go to one add call, so a failure is logged once for this
                        // tool.
                        DataAccess.add(dataObject);}
                        catch(Exception e) {
                            logger.log(Level.WARNING, "Exception Occurred in adding the tool to task mapping in addNetworkingToolsTasks(), {0}", e);
                        }
                    }
                }
                else if(taskName.equalsIgnoreCase("BANDWIDTH_MONITORwflow")) {
                    criteria = new Criteria(new Column("OpUtilsToolToTask", "WFTOOL_ID"), new String[]{"BANDWIDTH_MONITOR"}, 8);
                    Row toolToTaskRow = toolToTaskObj.getRow("OpUtilsToolToTask", criteria);  
                    if(toolToTaskRow == null) {
                        try {
                        toolToTaskRow = new Row("OpUtilsToolToTask");
                        toolToTaskRow.set("TOOL_ID", "BANDWIDTH_MONITOR");
                        toolToTaskRow.set("TOOLNAME", "Band Width Monitor");
                        toolToTaskRow.set("WFTOOL_ID", "BANDWIDTH_MONITOR");
                        toolToTaskRow.set("TASK_ID", new Long(taskId));
                        toolToTaskRow.set("TYPE", "Minutely");
                        Row opuScheRow = new Row("OputilsScheduler");
                        opuScheRow.set("SCHEDULE_ID", new Long(scheduleId));
                        // Unlike the data-dump task, the monitor gets a scheduler row whose
                        // recurrence text says 5 minutes, and no Periodic row.
                        opuScheRow.set("RECURRENCE_DETAILS", "On 00 : 10, every 5 minutes(s)");
                        opuScheRow.set("RECURRENCE_TYPE", "Minutely");
                        DataObject dataObject = new WritableDataObject();
                        dataObject.addRow(toolToTaskRow);
                        dataObject.addRow(opuScheRow);
                        DataAccess.add(dataObject);}
                        catch(Exception e) {
                            logger.log(Level.WARNING, "Exception Occurred in adding the tool to task mapping in addNetworkingToolsTasks(), {0}", e);
                        }
                    }
                }
            }
        }        
        }
        catch(Exception ex) 
        {
        	logger.log(Level.WARNING, "Exception Occurred in addNetworkingToolsTasks() in OpUtilsPostProcessor.java, {0}", ex);
        	ex.printStackTrace();
        }

	}
	
    /**
     * Renames three OPPublishColumns entries from the SNMPInterface prefix to OpUtilsSNMPInterface
     * and sets each alias to the quoted table and column pair. For example SNMPInterface.IFSPEED
     * becomes OpUtilsSNMPInterface.IFSPEED with alias "OpUtilsSNMPInterface"."IFSPEED". Entries
     * not present are skipped, and all changes are saved in one update.
     */
    public void updateSPMPublishColumnName() {
        try{
                SelectQuery selQuery = new SelectQueryImpl(new Table("OPPublishColumns"));
                selQuery.addSelectColumn(new Column(null,"*"));
                Criteria criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"),  new String[]{"SNMPInterface.IFINDEX","SNMPInterface.IFSPEED","SNMPInterface.IFDESCR"}, 8);
                selQuery.setCriteria(criteria);
                DataObject dataObject = DataAccess.get(selQuery);
                if(dataObject!=null && dataObject.size("OPPublishColumns") > 0) {
                    criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFINDEX", 0);
                    Row row = dataObject.getRow("OPPublishColumns",criteria);
                    if(row!=null) {
                        row.set("ColumnName","OpUtilsSNMPInterface.IFINDEX");
                        row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFINDEX\"");
                        dataObject.updateRow(row);
                    }
                    
                    criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFSPEED", 0);
                    row = dataObject.getRow("OPPublishColumns",criteria);
                    if(row!=null) {
                        row.set("ColumnName","OpUtilsSNMPInterface.IFSPEED");
                        row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFSPEED\"");
                        dataObject.updateRow(row);
                    }
                    
                    criteria = new Criteria(new Column("OPPublishColumns", "ColumnName"), "SNMPInterface.IFDESCR", 0);
                    row = dataObject.getRow("OPPublishColumns",criteria);
                    if(row!=null) {
                        row.set("ColumnName","OpUtilsSNMPInterface.IFDESCR");
                        row.set("ColumnAlias", "\"OpUtilsSNMPInterface\".\"IFDESCR\"");
                        dataObject.updateRow(row);
                    }
                    DataAccess.update(dataObject);                    
                }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updateSPMPublishColumnName123059() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
	}
        
        /**
         * Runs renameNewNmapDirectory and executePreNmapCommands on a single worker thread and
         * waits at most 600 seconds (10 minutes). Timeout, interruption and execution errors are
         * only logged. The final log line is reached after any of these outcomes.
         */
        public void upgradeNmap()
	{
		logger.log(Level.WARNING, "Nmap Upgrade (7.70 to Nmap 7.91) Started in OpUtilsPostProcessor.java");
		try
		{
			ExecutorService executor = Executors.newSingleThreadExecutor();
			Callable<Object> task = new Callable<Object>()
			{
				@Override
				public Object call()
				{
					// The task catches its own exceptions and returns null. future.get therefore
					// fails with ExecutionException only for throwables that are not Exceptions,
					// such as Errors.
					try
					{
						NmapUpgradeUtil.getInstance().renameNewNmapDirectory();
						NmapUpgradeUtil.getInstance().executePreNmapCommands();
					}
					catch (Exception ex)
					{
						logger.log(Level.WARNING, "Exception Occurred in upgradeNmap() in NmapUpgradeUtil.java {0}", ex);
					}
					return null;
				}
			};

			Future<Object> future = executor.submit(task);
			try
			{
				// Blocks the caller until the task finishes or 600 seconds pass.
				future.get(600, TimeUnit.SECONDS);
			}
			catch (TimeoutException ex)
			{
				logger.log(Level.WARNING, "TimeoutException Occurred in upgradeNmap() in NmapUpgradeUtil.java {0}", ex);

			}
			catch (InterruptedException ex)
			{
				logger.log(Level.WARNING, "InterruptedException :: upgradeNmap() in NmapUpgradeUtil.java : {0}", ex);

			}
			catch (ExecutionException ex)
			{
				logger.log(Level.WARNING, "ExecutionException ::  upgradeNmap() in NmapUpgradeUtil.java : {0}", ex);
			}
			finally
			{
				// cancel(true) interrupts the worker if it is still running after a timeout, and
				// does nothing once the task has finished. shutdown then lets the thread end
				// without accepting new tasks.
				future.cancel(true);
				if (executor != null && !executor.isShutdown())
				{
					executor.shutdown();
				}
			}
		}
		catch (Exception ex)
		{
			logger.log(Level.WARNING, "Exception occurred in upgradeNmap() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
			ex.printStackTrace();
		}
		logger.log(Level.WARNING, "Nmap Upgrade Completed Successfully : upgradeNmap() in OpUtilsPostProcessor.java");
	}
        
        /**
         * Same two-step sequence as the task in upgradeNmap, but ending with
         * executePreNpcapCommands. It runs on the calling thread with no time limit.
         */
        public void upgradeNpCap(){
            try
		{
                    NmapUpgradeUtil.getInstance().renameNewNmapDirectory();
                    NmapUpgradeUtil.getInstance().executePreNpcapCommands();
		}
            catch (Exception ex) {
                logger.log(Level.WARNING,"Exception occurred in upgradeNpCap() in OpUtilsPostProcessor.java || Exception :: {0}",ex);
                ex.printStackTrace();
            }
        }
        
    public void updateLicenseCheckProperty() {
        try{
            // Resets both license-reached flags to "0". They share one try, so a failure on the
            // first skips the second.
            CommonUtil.updateStaticPropertyValue("IPAM_IS_LICENSE_REACHED", "0");
            CommonUtil.updateStaticPropertyValue("SPM_IS_LICENSE_REACHED", "0");
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in updateLicenseCheckInDataBase() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
	}
    
    /**
     * Installs the tray icon once, only on an os.name starting with "Win" and proType OPUTILS.
     * Other modules' tray executables are deleted on every such call, before the status check. The
     * install runs only while TrayIconStatus is absent: it sets trayDisplayName, runs trayIcon.bat
     * twice, and records TrayIconStatus=true when the second run exits with 0.
     */
    public void installOpUtilsTrayIcon()
    {
        FileOutputStream defaultRebrandOutput=null;
        try
        {
          String osName = System.getProperty("os.name");
          String edition = System.getProperty("proType");
          logger.log(Level.WARNING, "installOpUtilsTrayIcon method:: Trayicon intall osName : {0} , edition : {1}", new Object[] { osName, edition });
          // A missing proType leaves edition null, and the equals call then throws into the catch.
          if ((osName.startsWith("Win")) && (edition.equals("OPUTILS")))
          {
            String productHome = PureUtils.rootDir + File.separator;
            deleteOtherModuleTrayIcon(productHome + "bin" + File.separator);
            String statusVal = CommonUtil.getStaticPropertyValue("TrayIconStatus");
            logger.log(Level.WARNING, "OpUtils TrayIconStatus in db : {0}", statusVal);
            // The absence of the property, not its value, decides whether to install; any stored
            // value skips the block.
            if (statusVal == null)
            {
              File defaultRebrandFile = new File(productHome + "conf" + File.separator + "OpManager" + File.separator + "DefaultBrandProps.properties");
              Properties defaultBrandProps = new Properties();
              // The file is read fully and closed before it is reopened below, because opening a
              // FileOutputStream truncates it.
              try (FileInputStream defaultRebrandInput = new FileInputStream(defaultRebrandFile)) {
                defaultBrandProps.load(defaultRebrandInput);
              }
              defaultBrandProps.setProperty("trayDisplayName", "ManageEngine OpUtils");
              defaultRebrandOutput = new FileOutputStream(defaultRebrandFile);
              // Properties.store rewrites the whole file with a timestamp comment, dropping the
              // original comments and key order.
              defaultBrandProps.store(defaultRebrandOutput, null);
              // The exit status of this first run is ignored; only the shortcut run below decides
              // success.
              runCommand("\"" + productHome + "bin" + File.separator + "trayIcon.bat\" -r 1", productHome + "bin");
              int trayIconType = 7;
              boolean result = runCommand("\"" + productHome + "bin" + File.separator + "trayIcon.bat\" -shortcut " + trayIconType, productHome + "bin");
              if (result)
              {
                DataObject dobj = DataAccess.constructDataObject();
                Row sRow = new Row("StaticProperty");
                sRow.set("KEY", "TrayIconStatus");
                sRow.set("VALUE", "true");
                dobj.addRow(sRow);
                // Storing TrayIconStatus marks the install done. On failure nothing is stored, so
                // the next call retries the whole sequence.
                DataAccess.add(dobj);
              }
              else
              {
                logger.log(Level.WARNING, "OpUtils Error installing tray icon");
              }
            }
          }
        }
        catch (Exception ex) {
            logger.log(Level.WARNING, "Exception occurred in installOpUtilsTrayIcon() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        } finally {
			try {
				if (defaultRebrandOutput != null) {
					defaultRebrandOutput.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    
    /**
     * Splits the command on single spaces, starts it in workingDir and polls every 10 ms. After 90
     * 000 ms (90 s) it destroys the process and keeps polling until it exits. Returns true when
     * the process exited with 0, and false on another exit code or if something threw.
     */
    private boolean runCommand(String command, String workingDir)
    {
        Process p;
        try
        {
          logger.log(Level.WARNING, "Running command {0}", command);
          ProcessBuilder pb = new ProcessBuilder(command.split(" "));
          pb.directory(new File(workingDir));
          // Discarding stdout means the child never blocks on a full output pipe that nothing
          // reads.
          pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);
          p = pb.start();
          // stdout is discarded. Only stderr is closed.
          p.getErrorStream().close();
          long now = System.currentTimeMillis();
          long timeoutInMillis = 90000L;
          long finish = now + timeoutInMillis;
          // Polls in 10 ms steps. After destroy the loop continues until the process actually
          // exits, so a process that ignores destroy keeps this call waiting.
          while (isAlive(p))
          {
            Thread.sleep(10L);
            if (System.currentTimeMillis() > finish) {
              p.destroy();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return false;
        }
        // exitValue cannot throw here, because the loop ends only once the process has exited.
        return p.exitValue() == 0;
    }

    /**
     * Reports whether the process is still running, using exitValue, which throws
     * IllegalThreadStateException until the process has exited.
     */
    public boolean isAlive(Process p)
    {
        try
        {
          p.exitValue();
          return false;
        }
        catch (IllegalThreadStateException e) { }
        return true;
    }

    /**
     * Deletes, from the given directory, the tray executables of six other modules when they are
     * present. The result of delete is ignored, so a file that cannot be deleted stays without any
     * log.
     */
    private void deleteOtherModuleTrayIcon(String dir)
    {
        try
        {
            String[] otherModules = { "OpManagerTrayIcon.exe", "OpManagerProbeTrayIcon.exe", "OpManagerCentralTrayIcon.exe", "FirewallAnalyzerTrayIcon.exe", "NetFlowAnalyzerTrayIcon.exe", "NetworkConfigurationManagerTrayIcon.exe" };
            for (int i = 0; i < otherModules.length; i++)
            {
              File f = new File(dir + otherModules[i]);
              if (f.exists()) {
                f.delete();
              }
            }
        }
        catch (Exception e) {
            logger.log(Level.WARNING, "OpUtils Unable to delete other module trayicon files : ");
        }
    }
    
    /**
     * Refreshes a fixed set of notification messages. Each call pairs a table with a message key,
     * some with a criterion, and OPUMsgHandler chooses to hide or show that message.
     * OpUSwitchNotGrouped is hidden unconditionally. All calls share one try, so an exception
     * stops the remaining ones.
     */
    public void handleMessageFramwork()
    {
        try
        {
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpURouterisnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6Globalisnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SUBNET_V6", "OpUIpv6isnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpUAdConfigured", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("RouterDetails", "OpUWmiSettingsNotConfigured", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("IPAMSummary", "OpUSubnetisnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("SPMSummary", "OpUSwitchisnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("CFColumnList", "OpUCustomColumnisnotadded", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("BWInterfaces", "OpUNoDeviceAddedBWM", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("ConfigFileInputConfig", "OpUNoDeviceAddedConfig", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("DHCPServers", "OpUNoDeviceAddedDHCP", null);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("NetworkMonitor", "OpUNoDeviceAddedNWM", null);
    		MessageProvider.getInstance().hideMessageForAction("OpUSwitchNotGrouped");
    		Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), "IPAM_AD_FETCH_*", 2);
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("Schedule", "OpUADScanNotConfigured", criteria);
    		criteria = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "SWITCH_PORT_MAPPER", 0);
    		// Both conditions must hold on the same row: TOOL_ID SWITCH_PORT_MAPPER and STATUS 1.
    		criteria = criteria.and(new Criteria(new Column("EMailAlertConfig", "STATUS"), new Integer(1), 0));
    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("EMailAlertConfig", "OpUSPMEmailNotConfigured", criteria);
    		criteria = new Criteria(new Column("AaaUser", "FIRST_NAME"), CommonUtil.getDefaultAdminUser(), 1);

    		OPUMsgHandler.checkWhetherToHideOrUnHideMessage("AaaUser", "OpUCreateMultiUser", criteria);
		} catch (Exception ex) {
      		ex.printStackTrace();
  			logger.log(Level.WARNING, "Exception occurred in handleMessageFramwork() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
		}
    }
    
    /**
     * When the product is neither OPM nor the Essential or Enterprise type, deletes the four
     * AddOn_oputils XML files from LIB_DIR. Otherwise it sets SystemSettings isOpUtilsAddOnEnabled
     * to "false" and unhides the OpUAddOnLicense message. The file branch never touches the
     * database, and the database branch never deletes files.
     */
    public void setIPAMAddonLicenseFalseInOPM()
    {
        try
        {
            // A missing proType reads as "", which counts as neither Essential nor Enterprise and
            // leads to the file branch unless isOPM is set.
            String productType = System.getProperty("proType", "");
            logger.log(Level.WARNING, "OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: Product Type :: {0}", productType);
            if ((!NmsUtil.isOPM) && (!productType.equals("Essential")) && (!productType.equals("Enterprise"))) {
                File file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NETFLOW.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NFADE.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Essential.xml");
                if (file.exists()) {
                    file.delete();
                }
                file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Enterprise.xml");
                if (file.exists()) {
                    file.delete();
                }
            } else {
                UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
                Criteria criteria = new Criteria(new Column("SystemSettings", "PROPNAME"), "isOpUtilsAddOnEnabled", 0);
                updateQuery.setUpdateColumn("PROPVAL", "false");
                updateQuery.setCriteria(criteria);
                DataAccess.update(updateQuery);
                MessageProvider.getInstance().unhideMessageForAction("OpUAddOnLicense");
                logger.log(Level.WARNING, "OpUtilsPostProcessor :: setIPAMAddonLicenseFalseInOPM :: OpUtils Addon license - Pre-Requisties done !!!");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occurred in setIPAMAddonLicenseFalseInOPM() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }
    
    /**
     * Same two branches as setIPAMAddonLicenseFalseInOPM, but chosen by the NetFlow flags and the
     * NFADE and NETFLOW product types.
     */
    public void setIPAMAddonLicenseFalse()
    {
        try
        {
            String productType = System.getProperty("proType", "");
            logger.log(Level.WARNING, "OpUtilsPostProcessor :: setIPAMAddonLicenseFalse :: Product Type :: {0}", productType);

            if ((!NmsUtil.isNetFlow) && (!NmsUtil.isNetFlowDE) && (!productType.equals("NFADE")) && (!productType.equals("NETFLOW")))
            {
              File file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NETFLOW.xml");
              if (file.exists()) {
                file.delete();
              }
              file = new File(FileConstants.LIB_DIR + "AddOn_oputils_NFADE.xml");
              if (file.exists()) {
                file.delete();
              }
              file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Essential.xml");
              if (file.exists()) {
                file.delete();
              }
              file = new File(FileConstants.LIB_DIR + "AddOn_oputils_Enterprise.xml");
              if (file.exists()) {
                file.delete();
              }
            }
            else
            {
              UpdateQuery updateQuery = new UpdateQueryImpl("SystemSettings");
              Criteria criteria = new Criteria(new Column("SystemSettings", "PROPNAME"), "isOpUtilsAddOnEnabled", 0);

              updateQuery.setUpdateColumn("PROPVAL", "false");
              updateQuery.setCriteria(criteria);
              DataAccess.update(updateQuery);
              MessageProvider.getInstance().unhideMessageForAction("OpUAddOnLicense");
              logger.log(Level.WARNING, "OpUtilsPostProcessor :: OpUtils Addon license :: Pre-Requisties done !!!");
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception occurred in setIPAMAddonLicenseFalse() in OpUtilsPostProcessor.java || Exception :: {0}", ex);
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Loads the custom-field data dictionary from conf/CustomField/CustomFieldTable.xml under the
     * root directory. If loading throws, it logs the failure and returns null.
     */
    private DataDictionary getCFDD() {
        DataDictionary cfDd = null;        
        try {
            File file = new File(PureUtils.rootDir + File.separator + "conf" +
                    File.separator + "CustomField" + File.separator + "CustomFieldTable.xml");
            cfDd = PersistenceUtil.getDataDictionary(file.toURL());
            logger.log(Level.INFO, "getCFDD() : cfDd :: "+cfDd);
        } catch (Exception e) {
            logger.log(Level.INFO, "getCFDD() : Error while loading CustomFiled DataDictionary");
            e.printStackTrace();
        }
        return cfDd;
    }
    
    /**
     * Returns which of the four custom-field tables exist in the database. A select count(*)
     * always yields one row when it succeeds, so rs.next() is true exactly when the query runs. A
     * missing table throws, is logged at INFO and is skipped.
     */
    private List<String>  getCreatedCFTables() {
        List<String>  createdCFTables = new ArrayList<String>();
        String[] tables = new String[] {
                "IPAMIPLevelCustomField",
                "SubnetLevelCustomField",
                "SPMSwitchLevelCustomField",
                "SPMPortLevelCustomField"
        };
        
        // One connection serves all four probes. Each probe has its own statement and result set,
        // all closed by try-with-resources, so a failing probe does not affect the next.
        try (Connection connection = RelationalAPI.getInstance().getConnection()) {
            for (String table : tables) {
                try(Statement stmt = connection.createStatement()){
                    try (ResultSet rs = stmt.executeQuery("select count(*) from " + table)) {
                        if (rs.next()) {
                            createdCFTables.add(table);
                        }
                    }
                } catch (Exception e1) {
                    logger.log(Level.INFO, "getCreatedCFTables() :: " + e1.getLocalizedMessage() + ", Respective table might not been created. Hence ignoring this.");
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "getCreatedCFTables() :: Error occurred");
            e.printStackTrace();
        }
        logger.log(Level.INFO, "getCreatedCFTables() :: createdCFTables  :: "+ createdCFTables);
        return createdCFTables;
    }
    
    /**
     * Re-registers custom-field tables that exist in the database but have no TableDefinition in
     * the metadata. For each, it takes the definition from the custom-field dictionary, adds one
     * column per CFColumnList row, and registers it under module CustomField. Tables that already
     * have a definition are left alone. A failure on one table is logged, and the next is tried.
     */
    public void readdOputilsCfTd() {
        DataDictionary cfDd = getCFDD();
        if (cfDd == null) {
            logger.log(Level.INFO, "Skipping readdOputilsCfTd() :: since CustomFields data-dictionary is not loaded properly.");
            return;
        }
        List<String> createdCFTables = getCreatedCFTables();
        if (createdCFTables.isEmpty()) {
            logger.log(Level.INFO, "Skipping readdOputilsCfTd() :: since no OPU custom field tables are created.");
            return;
        }
        for (String createdCFTable : createdCFTables) {
            try {
                TableDefinition tableTD = MetaDataUtil.getTableDefinitionByName(createdCFTable);
                if (tableTD == null) {
                    TableDefinition td = cfDd.getTableDefinitionByName(createdCFTable);
                    setColumnDefinition(createdCFTable, td);
                    logger.log(Level.INFO, "---------------------OPU CF TD to be added--------------------------");
                    logger.log(Level.INFO, ""+td);
                    logger.log(Level.INFO, "--------------------------------------------------------------");
                    addTD("CustomField", td);                    
                } else {
                    logger.log(Level.INFO, "readdOputilsCfTd() :: Skipping ["+createdCFTable+"] since its already exists in TableDetails.");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "readdOputilsCfTd() :: Exception while processing  ["+createdCFTable+"]");
                e.printStackTrace();
            }
        }
    }
    /**
     * Lazy cache mapping DTYPE_ID to DATATYPE_NAME from CFDatatypes. It is filled on first use and
     * kept for the life of the singleton.
     */
    private Map<Long, String> cfDataTypes = null;
    private void loadCFDataTypes() throws DataAccessException, Exception {
        // Loaded once; later calls return at once, even when CFDatatypes had no rows.
        if (cfDataTypes == null) {
            cfDataTypes = new HashMap<Long, String>();
            SelectQuery sq = new SelectQueryImpl(new Table("CFDatatypes"));
            sq.addSelectColumn(new Column("CFDatatypes", "*"));
            DataObject dataObject = DataAccess.get(sq);
            
            if (!dataObject.isEmpty()) {
                Iterator rows = dataObject.getRows("CFDatatypes");
                while (rows.hasNext()) {
                    Row cfDtRow = (Row) rows.next();
                    long dataTypeId = (long) cfDtRow.get("DTYPE_ID");
                    String dataTypeName = (String) cfDtRow.get("DATATYPE_NAME");
                    cfDataTypes.put(dataTypeId, dataTypeName);
                }
            }
            logger.log(Level.INFO, "loadCFDataTypes() :: "+cfDataTypes);
        }
    }
    /**
     * Appends one nullable ColumnDefinition to td for each CFColumnList row of the table, with the
     * type name mapped by getMickeyDataType. STRING columns take their SIZE as maximum length and
     * FILE columns get 100. For example, a STRING column with SIZE 50 becomes CHAR with maximum
     * length 50.
     */
    private void setColumnDefinition(String tableName, TableDefinition td) throws DataAccessException, Exception {
        loadCFDataTypes();
        Long tableID = getCFTableID(tableName);
        logger.log(Level.INFO, "setColumnDefinition() tableName :: "+tableName+" :: tableID :: "+tableID);
        Criteria cr = new Criteria(new Column("CFColumnList", "TABLE_ID"), tableID, 0);
        DataObject dobj = DataAccess.get("CFColumnList", cr);
        logger.log(Level.INFO, "setColumnDefinition() Columns for [" + tableName + "] :: dobj ::"+ dobj);
        if (!dobj.isEmpty()) {
            Iterator rows = dobj.getRows("CFColumnList");
            while (rows.hasNext()) {                
                Row cfCol = (Row) rows.next();
                String colName = (String)cfCol.get("COLUMN_NAME");
                // DTYPE_ID is passed as an Object key, so the name is found when the stored value
                // is a Long like the cache keys; otherwise colDataType is null.
                String colDataType = cfDataTypes.get(cfCol.get("DTYPE_ID"));
                Object sizeObj = cfCol.get("SIZE");
                logger.log(Level.INFO, "setColumnDefinition() colName : "+colName + " : colDataType : "+colDataType+" : colSize : "+sizeObj);
                
                ColumnDefinition colDef = new ColumnDefinition();
                colDef.setTableName(tableName);
                colDef.setColumnName(colName);
                colDef.setDataType(getMickeyDataType(colDataType));
                if ("STRING".equals(colDataType)) {
                    colDef.setMaxLength((Integer)cfCol.get("SIZE"));
                } else if ("FILE".equalsIgnoreCase(colDataType)) {
                    colDef.setMaxLength(100);
                }
                colDef.setNullable(true);
                td.addColumnDefinition(colDef);
            }
        }
    }
    /**
     * Maps custom-field type names to column types, ignoring case: STRING and FILE become CHAR,
     * INTEGER becomes BIGINT, and any other name is returned unchanged. A null name throws.
     */
    private String getMickeyDataType(String userDataType){
        if(userDataType.equalsIgnoreCase("STRING")){
            userDataType = "CHAR";
        }else if(userDataType.equalsIgnoreCase("INTEGER")){
            userDataType = "BIGINT";
        }else if(userDataType.equalsIgnoreCase("FILE")){
            userDataType = "CHAR";
        }
        return userDataType;
    }
    
    /**
     * Returns the TABLE_ID of the CFTableList row with the given TABLE_NAME, or null when there is
     * none. Query exceptions propagate to the caller.
     */
    private Long getCFTableID(String tableName) throws DataAccessException, Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("CFTableList"));
        sq.addSelectColumn(new Column("CFTableList", "TABLE_ID"));
        Criteria cr = new Criteria(new Column("CFTableList", "TABLE_NAME"), tableName, 0);
        sq.setCriteria(cr);
        DataObject dataObject = DataAccess.get(sq);

        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("CFTableList");
            return (Long) row.get("TABLE_ID");
        }
        return null;
    }
    /**
     * Registers the definition in the in-memory metadata, then builds its schema rows and table
     * order into a fresh DataObject and persists them with one add. A failure anywhere is logged
     * with the table name and not rethrown; if it happens after the first call, the in-memory
     * registration has already been made.
     */
    private void addTD(String module, TableDefinition tableDefinition) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            MetaDataUtil.addTableDefinition(module, tableDefinition);
            SchemaBrowserUtil.addTableDefinitionInDO(module, tableDefinition, dataObj);
            SchemaBrowserUtil.fillTableOrderInDO(dataObj);
            DataAccess.add(dataObj);
            
            logger.log(Level.INFO, "addTD :: Successfully added TD for ["+tableDefinition.getTableName()+"] module : "+module);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "addTD :: Falied to add TD for ["+tableDefinition.getTableName()+"] module : "+module);
            e.printStackTrace();
        }
    }

    /**
     * Finds collectors whose STATE matches the criterion against 0 and deletes their rows from
     * Collector_IPAM_Count and Collector_SPM_Count. When no collector is found, both deletes are
     * skipped.
     */
    public void removeAddonLicenseCountFromNFACentral() {
		try {
			logger.log(Level.WARNING, "removeAddonLicenseCountFromNFACentral() is called from OpUtilsPostProcessor.java");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("Collector_Properties"));
			selectQuery.addSelectColumn(new Column("Collector_Properties", "*"));
			Criteria criteria = new Criteria(new Column("Collector_Properties", "STATE"), new Integer("0"), 1);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = DataAccess.get(selectQuery);
			logger.log(Level.WARNING, "No of deleted collectors in NFA Central :: {0}",
					dataObject.size("Collector_Properties"));
			List<Integer> collectorList = new ArrayList<Integer>();
			if (dataObject != null && (dataObject.size("Collector_Properties") > 0)) {
				Iterator itr = dataObject.getRows("Collector_Properties");
				while (itr.hasNext()) {
					Row collPropRow = (Row) itr.next();
					// COLLECTOR_ID passes through its string form into an int. An ID outside the
					// int range throws, and the outer catch then skips both deletes.
					collectorList.add(Integer.parseInt("" + collPropRow.get("COLLECTOR_ID")));
				}
				
				logger.log(Level.WARNING, "Deleted collectors in NFA Central :: {0}", collectorList);
				
				Integer[] collectorIdArr = collectorList.toArray(new Integer[collectorList.size()]);
				criteria = new Criteria(new Column("Collector_IPAM_Count", "COLLECTOR_ID"), collectorIdArr, 8);
				DataAccess.delete("Collector_IPAM_Count", criteria);

				criteria = new Criteria(new Column("Collector_SPM_Count", "COLLECTOR_ID"), collectorIdArr, 8);
				// The two deletes are separate calls; if the second fails, the first has already
				// been done.
				DataAccess.delete("Collector_SPM_Count", criteria);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING,
					"Exception occurred in removeAddonLicenseCountFromNFACentral() in OpUtilsPostProcessor.java || Exception : {0}",
					ex);
			ex.printStackTrace();
		}
		logger.log(Level.WARNING, "End of removeAddonLicenseCountFromNFACentral() in OpUtilsPostProcessor.java");
	}
    
    /**
     * Returns the distinct USER_ID values of OpUUserScopeForGroup, found by grouping on USER_ID
     * and running the generated SQL through SQLQueryAPI as a TableModel. An empty table gives an
     * empty list. Any exception, including a column value that is not a Long, gives null.
     */
    private List getOpUtilsUserScopeUsersList() {
      try{  
            logger.log(Level.WARNING, "getOpUtilsUserScopeUsersList method called ");
            SelectQuery selQuery = new SelectQueryImpl(new Table("OpUUserScopeForGroup"));
            List<Long> userlist = new ArrayList<Long>();
        
            selQuery.addGroupByColumn(new Column("OpUUserScopeForGroup","USER_ID"));
            selQuery.addSelectColumn(new Column("OpUUserScopeForGroup", "USER_ID"));
            String actualSQL = RelationalAPI.getInstance().getSelectSQL(selQuery);
            TableModel tableModel = SQLQueryAPI.getAsTableModel(actualSQL, null);
            
            for(int i = 0; i < tableModel.getRowCount(); i++) {
                // The cast goes through Long, so the query must return Long values in column 0.
                userlist.add((long)(tableModel.getValueAt(i,0)));
            }
            logger.log(Level.WARNING, "getOpUtilsUserScopeUsersList userlist  " + userlist);
            return userlist;
        }catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "getOpUtilsUserScopeUsersList Exception:::   "+ ex);
        }
        return null;
    }
    
    /**
     * Returns the ROLE_ID of the first AaaRole row with the given NAME, or null when none exists
     * or the lookup throws.
     */
    private Long getRoleID(String roleName) {
    	try {
    		  logger.log(Level.WARNING, "getRoleID method called roleName :: " + roleName);
    		  Criteria criteria = new Criteria(new Column("AaaRole", "NAME"), roleName, 0);
    		  DataObject roleObj = DataAccess.get("AaaRole", criteria);
    		  logger.log(Level.WARNING, "getRoleID()  Object " + roleObj);
    		  if (roleObj == null) {
    			  return null;
    		  }
    		  Row rRow = roleObj.getFirstRow("AaaRole");
    		  if (rRow == null) {
    			  return null;
    		  }
    		  // ROLE_ID passes through its string form, so any numeric type stored there yields a
    		  // Long.
    		  return Long.valueOf("" + rRow.get("ROLE_ID"));
      } catch (Exception ex) {
  			ex.printStackTrace();
  			logger.log(Level.WARNING, "getRoleID exception in OpUtilsPostProcessor.java");
      }
		return null;
    }
    
    /**
     * Grants the opuRestricted role to every account of every scoped user. Logins, accounts and
     * existing assignments are fetched into one DataObject. An AaaAuthorizedRole row is added for
     * an account only when no matching row is already present, and the update runs only if
     * something was added, so repeated calls add no duplicates.
     */
    public void updateOpuRestrictedRoleForScopeUser(){
    	try {
    		  logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopeUser method called");
    		  List updateTables = new ArrayList();
    		  updateTables.add("AaaLogin");
    		  updateTables.add("AaaAccount");
    		  updateTables.add("AaaAuthorizedRole");
    		  Long roleid = getRoleID("opuRestricted");
    		  logger.log(Level.WARNING, "opuRestricted :: roleid " + roleid);
    		  List opuScopeUsers = getOpUtilsUserScopeUsersList();
    		  logger.log(Level.WARNING, "oputils scope users list " + opuScopeUsers);
    		  // A null from either lookup ends the method without changes.
    		  if ((opuScopeUsers == null) || (roleid == null)) {
    			  logger.log(Level.WARNING, "oputils scope users is 0");
		          return;
    		  }
    		  Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), opuScopeUsers.toArray(), 8);
    		  DataObject users = DataAccess.get(updateTables, criteria);
    		  logger.log(Level.WARNING, "oputils scope update DataObject " + users);
    		  Iterator iterator = users.getRows("AaaAccount");
    		  boolean flag = false;
    	      while(iterator.hasNext()) {
    	        Row row = (Row)iterator.next();
    	        long accountId = (Long) row.get("ACCOUNT_ID");
    	        Row r = new Row("AaaAuthorizedRole");
    	        r.set("ACCOUNT_ID",Long.valueOf(accountId));
    	        r.set("ROLE_ID",roleid);
    	        // Looks for an existing assignment matching the candidate row in the fetched data,
    	        // which holds the scoped users' current role assignments.
    	        Row existR = users.getRow("AaaAuthorizedRole", r);
    	        if (existR == null) {
	                users.addRow(r);
    	        	flag  = true;
    	        }
    	      }
    	      logger.log(Level.WARNING, "oputils scope update flag " + flag);
    	      if (flag) {
    	    	  logger.log(Level.WARNING, "opuRestricted role is added for oputils scope users.. ");
	              DataAccess.update(users);
    	      }
    	} catch (Exception ex) {
   			ex.printStackTrace();
   			logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopeUser Exception " + ex);
       }
	}

    /**
     * Same grant as updateOpuRestrictedRoleForScopeUser, limited to the scoped users returned by
     * getOperatorCusRoleUsersList. It ends without changes when that list is empty.
     */
    public void updateOpuRestrictedRoleForScopedOperatorUser(){
    	try {
      		  logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser method called");
      		  List updateTables = new ArrayList();
      		  updateTables.add("AaaLogin");
      		  updateTables.add("AaaAccount");
      		  updateTables.add("AaaAuthorizedRole");
      		  Long roleid = getRoleID("opuRestricted");
      		  logger.log(Level.WARNING, "opuRestricted :: roleid " + roleid);
      		  List opuScopeUsers = getOpUtilsUserScopeUsersList();
      		  logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser oputils scope users list " + opuScopeUsers);
      		List<Long> operatorUserList = new ArrayList<Long>();
      		  if ((opuScopeUsers == null) || (roleid == null)) {
      			  logger.log(Level.WARNING, "oputils scope users is 0");
  		          return;
      		  }
      		operatorUserList = getOperatorCusRoleUsersList(opuScopeUsers);
      		if(operatorUserList == null || operatorUserList.isEmpty()) {
      			logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser oputils scope users is 0");
			      return;
      		}
    		  Criteria criteria = new Criteria(new Column("AaaLogin", "USER_ID"), operatorUserList.toArray(), 8);
      		  DataObject users = DataAccess.get(updateTables, criteria);
      		  logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser oputils scope update DataObject " + users);
      		  Iterator iterator = users.getRows("AaaAccount");
      		  boolean flag = false;
      	      while(iterator.hasNext()) {
      	        Row row = (Row)iterator.next();
      	        long accountId = (Long) row.get("ACCOUNT_ID");
      	        Row r = new Row("AaaAuthorizedRole");
      	        r.set("ACCOUNT_ID",Long.valueOf(accountId));
      	        r.set("ROLE_ID",roleid);
      	        Row existR = users.getRow("AaaAuthorizedRole", r);
      	        if (existR == null) {
  	                users.addRow(r);
      	        	flag  = true;
      	        }
      	      }
      	      logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser oputils scope update flag " + flag);
      	      if (flag) {
      	    	  logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser opuRestricted role is added for oputils scoped operator users.. ");
                DataAccess.update(users);
      	      }
      	} catch (Exception ex) {
     			ex.printStackTrace();
     			logger.log(Level.WARNING, "updateOpuRestrictedRoleForScopedOperatorUser Exception " + ex);
    	}
	}
	/**
	 * Returns the USER_ID of each AaaUser row in a five-table fetch, filtered to the given users
	 * and by a criterion on AaaRole.NAME against "Administrator". When the fetch throws it returns
	 * an empty list, never null.
	 */
	private List getOperatorCusRoleUsersList(List userlist) {
		List<Long> operatorUserList = new ArrayList<Long>();
		try {
			List tables = new ArrayList();
			tables.add("AaaLogin");
			tables.add("AaaUser");
			tables.add("AaaAccount");
			tables.add("AaaAuthorizedRole");
			tables.add("AaaRole");
			Criteria crit = new Criteria(new Column("AaaLogin", "USER_ID"), userlist.toArray(), 8);
			Criteria rolecrit = new Criteria(new Column("AaaRole", "NAME"), "Administrator", 1);
			crit = crit.and(rolecrit);
			DataObject dObj = DataAccess.get(tables, crit);
			Iterator<Row> itr = dObj.getRows("AaaUser");
      		 logger.log(Level.WARNING, "getOperatorCusRoleUsersList dObj " + dObj);
			while (itr.hasNext()) {
				Row r = itr.next();
				operatorUserList.add((Long) r.get("USER_ID"));
			}
			logger.log(Level.WARNING, "getOperatorCusRoleUsersList  operatorUserList  " + operatorUserList);
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, "getOperatorCusRoleUsersList  Exception  " + ex);
		}
		return operatorUserList;
	}

	/**
	 * Copies the AUDIT, AlertsHistory, IPHistory and PortHistory folders out of webapps/OpUtils
	 * into OpUtilsAudit under the root, each only if it exists, then deletes webapps/OpUtils. The
	 * delete runs last, so a copy that throws skips it and the source folders survive.
	 */
	public void moveWebAppsOpUtilsFolderOpUtilsAudit() {
		try {
			String rootDir = PureUtils.rootDir;
			logger.log(Level.INFO, "OpUtilsPostProcessor OpUtils: Audit folder copy ");
			String opuwebapps = rootDir + File.separator + "webapps" + File.separator + "OpUtils";
			String sourceDirA = opuwebapps + File.separator + "AUDIT";
			String destDirA = rootDir + File.separator + "OpUtilsAudit";
			OpmPostInvocationUtil opmPostInUtil = OpmPostInvocationUtil.getInstance();
			if (new File(sourceDirA).exists()) {
				opmPostInUtil.copyDirectory(sourceDirA, destDirA);
			}
			logger.log(Level.INFO, "OpUtilsPostProcessor OpUtils: Audit folder copy task completed");
			
			if (new File(opuwebapps + File.separator + "AlertsHistory").exists()) {
				opmPostInUtil.copyDirectory(opuwebapps + File.separator + "AlertsHistory",
						destDirA + File.separator + "AlertsHistory");
			}
			
			if (new File(opuwebapps + File.separator + "IPHistory").exists()) {
				opmPostInUtil.copyDirectory(opuwebapps + File.separator + "IPHistory",
						destDirA + File.separator + "IPHistory");
			}
			if (new File(opuwebapps + File.separator + "PortHistory").exists()) {
				opmPostInUtil.copyDirectory(opuwebapps + File.separator + "PortHistory",
						destDirA + File.separator + "PortHistory");
			}
			// Runs whether or not any of the folders existed to copy.
			opmPostInUtil.deleteDirectory(opuwebapps);
			logger.log(Level.INFO, "OpUtilsPostProcessor OpUtils: webapps/OpUtils delete task completed");
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, "moveWebAppsOpUtilsFolderOpUtilsAudit Exception " + ex);
		}
	}
	/**
	 * Copies each configured device's folder tftp_files/<IPADDRESS> into <CFM dir>/<IPADDRESS>,
	 * then empties tftp_files. The emptying runs only when ConfigFileInputConfig has rows, and
	 * covers every entry in tftp_files, not just device folders.
	 */
	public void cfmFileFolderMigration(){
        try{
        	 SelectQuery query = new SelectQueryImpl(new Table("ConfigFileInputConfig"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","DEVICEID"));
	           query.addSelectColumn(new Column("ConfigFileInputConfig","IPADDRESS"));
	           DataObject dataObject = DataAccess.get(query);
	           logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration data Object size " + dataObject.size("ConfigFileInputConfig"));
			if (dataObject != null && (dataObject.size("ConfigFileInputConfig") > 0)) {
				Iterator itr = dataObject.getRows("ConfigFileInputConfig");
				String cfmNewFolder = CommonUtil.getOpUtilsCFMDir();
				logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration new folder " + cfmNewFolder);
				
				String tftpFolder = PureUtils.rootDir + File.separator + "tftp_files";
				OpmPostInvocationUtil opmPostInUtil = OpmPostInvocationUtil.getInstance();
				while (itr.hasNext()) 
				{
					Row spmInputConfigRow = (Row)itr.next();
					String device = (String)spmInputConfigRow.get("IPADDRESS");
					logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration Going to move this device " + device);					
					
					String cfmIPFolder = tftpFolder + File.separator + device;
					logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration Going to move this folder location " + cfmIPFolder);					
					File sourceDir = new File(cfmIPFolder);
					if(sourceDir.exists()) {
						String deviceDir = cfmNewFolder + File.separator + device;
						// mkdir creates only the last path level. Its result is only logged, and
						// the copy runs either way.
						if(new File(deviceDir).mkdir()) {
							logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: new CFM folder created ");
						}
						opmPostInUtil.copyDirectory(cfmIPFolder, deviceDir);
						logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration  moved to new location " + cfmIPFolder);    			
					}
				}
				logger.log(Level.WARNING, "OpUtilsPostProcessor OpUtils: cfmFileFolderMigration Going to delete cfm backup from tftp folder ");
				File tftpDir = new File(tftpFolder);
				File[] subFiles = tftpDir.listFiles();
				// listFiles returns null when tftp_files is missing, so this loop throws and the
				// outer catch logs it. Inside a directory only direct children are deleted. A
				// nested non-empty folder cannot be deleted, which also leaves its parent in
				// place.
				for(File ff : subFiles) {
					if(ff.isDirectory()) {
						File[] sff = ff.listFiles();
						for(File csfile : sff) {
							csfile.delete();
						}
					}
					ff.delete();
				}
			}
        }
        catch(Exception ex) {
			logger.log(Level.WARNING, "Exception Occurred in cfmFileFolderMigration()");
			ex.printStackTrace();
        }
	}
	
	public void deleteLoggedOnUserFolder() {
		try {
			logger.log(Level.INFO, "OpUtilsPostProcessor deleteLoggedOnUserFolder method called");
			// Built from the server.home value captured when the singleton was created, not read
			// again here.
			String loggedonuser = serverHomeDir + File.separator + "conf" + File.separator + "LoggedOnUser";
			logger.log (Level.INFO, "OpUtilsPostProcessor deleteLoggedOnUserFolder loggedonuser path "+loggedonuser);
			if(new File(loggedonuser).exists()){
				OpmPostInvocationUtil opmPostInUtil = OpmPostInvocationUtil.getInstance();
				opmPostInUtil.deleteDirectory(loggedonuser);
				logger.log (Level.INFO, "OpUtilsPostProcessor deleteLoggedOnUserFolder  folder deleted ");
			}
			else{
				logger.log (Level.INFO, "OpUtilsPostProcessor deleteLoggedOnUserFolder conf/LoggedOnUser folder is not exist ");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.log(Level.WARNING, "Exception Occurred in deleteLoggedOnUserFolder ");
		}
	}
	
	/**
	 * Blanks COMMUNITY_STRING and WRITE_COMMUNITY_STRING with one UpdateQuery on the SNMPResources
	 * rows matched by either criterion. The values are not read or decrypted first.
	 */
	public void deleteSNMPCommunityFrmSNMPResources() {    	
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl("SNMPResources");
            updateQuery.setUpdateColumn("COMMUNITY_STRING", "");
            updateQuery.setUpdateColumn("WRITE_COMMUNITY_STRING", "");
            updateQuery.setCriteria(new Criteria(new Column("SNMPResources", "COMMUNITY_STRING"), null, 1).or(new Column("SNMPResources", "WRITE_COMMUNITY_STRING"), null, 1));
            DataAccess.update(updateQuery);
            logger.log(Level.WARNING, "deleteSNMPCommunityFrmSNMPResources method: deleted snmp community string from snmpresources table");
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.log(Level.WARNING, "Exception Occurred in delete community string in deleteSNMPCommunityFrmSNMPResources()");
        } 
    }
}
