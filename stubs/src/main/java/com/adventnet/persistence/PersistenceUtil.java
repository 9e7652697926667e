// Stand-in for the host framework's persistence utilities: reads a data dictionary from XML of the
// form <data-dictionary name="..."><table name="..."><column name="..." data-type="..."
// max-size="..." nullable="false"/></table></data-dictionary>.
package com.adventnet.persistence;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.DataDictionary;
import com.adventnet.db.persistence.metadata.TableDefinition;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PersistenceUtil {

    public static DataDictionary getDataDictionary(URL url) throws Exception {
        Element root;
        try (InputStream in = url.openStream()) {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        }
        DataDictionary dd = new DataDictionary(root.getAttribute("name"));
        NodeList tables = root.getElementsByTagName("table");
        for (int t = 0; t < tables.getLength(); t++) {
            Element table = (Element) tables.item(t);
            TableDefinition td = new TableDefinition(table.getAttribute("name"));
            // This stub reads only column name, data type, max size and nullable; unlike the
            // framework's parser, which also builds primary and foreign keys, it ignores other
            // elements.
            NodeList columns = table.getElementsByTagName("column");
            for (int c = 0; c < columns.getLength(); c++) {
                Element column = (Element) columns.item(c);
                ColumnDefinition cd = new ColumnDefinition();
                cd.setTableName(td.getTableName());
                cd.setColumnName(column.getAttribute("name"));
                cd.setDataType(column.getAttribute("data-type"));
                if (column.hasAttribute("max-size")) {
                    cd.setMaxLength(Integer.parseInt(column.getAttribute("max-size")));
                }
                cd.setNullable(!"false".equals(column.getAttribute("nullable")));
                td.addColumnDefinition(cd);
            }
            dd.addTableDefinition(td);
        }
        return dd;
    }
}
