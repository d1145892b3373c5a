/*
 * Adds two sql fragments to a table's XML mapper: the plain base column list and Ref_Column_List,
 * where each column is written as alias.column alias_column. Aliases come from the static
 * tableMap, which is filled from every table configuration in the context only when it is empty,
 * so it persists across instances in the same JVM. Both fragments are added only if the plugins
 * accept the base list.
 */
package org.mybatis.generator.codegen.mybatis3.xmlmapper.elements;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mybatis.generator.api.IntrospectedColumn;
import org.mybatis.generator.api.dom.xml.Attribute;
import org.mybatis.generator.api.dom.xml.TextElement;
import org.mybatis.generator.api.dom.xml.XmlElement;
import org.mybatis.generator.codegen.mybatis3.MyBatis3FormattingUtilities;
import org.mybatis.generator.internal.util.JavaBeansUtil;

public class BaseColumnListElementGenerator extends AbstractXmlElementGenerator {
	private static Map<String, String> tableMap = new HashMap<>();
	
	/**
	 * 生成Base_Column_List以及带别名的Ref_Column_List
	 */
    @Override
    public void addElements(XmlElement parentElement) {
        try {
			if (tableMap.isEmpty()) {
				setTableMap();
			}

			String tableName = introspectedTable.getTableConfiguration().getTableName();
			String aliasPre = tableMap.get(tableName);
		
			XmlElement answer = new XmlElement("sql");
			answer.addAttribute(new Attribute("id", introspectedTable.getBaseColumnListId()));

			//补充一个给col加上别名的baseColumn
			XmlElement ref = new XmlElement("sql");
			ref.addAttribute(new Attribute("id", "Ref_Column_List"));

			context.getCommentGenerator().addComment(answer);
			context.getCommentGenerator().addComment(ref);

			StringBuilder sb = new StringBuilder();
			StringBuilder aliasBuilder = new StringBuilder();

			Iterator<IntrospectedColumn> iter = introspectedTable.getNonBLOBColumns().iterator();
			while (iter.hasNext()) {
				String item = MyBatis3FormattingUtilities.getSelectListPhrase(iter.next());
				sb.append(item);
				// With alias ui and column user_id, this appends ui.user_id ui_user_id.
				aliasBuilder.append(aliasPre).append(".").append(item).append(" ").append(aliasPre).append("_").append(item);

				if (iter.hasNext()) {
					sb.append(", ");
					aliasBuilder.append(", ");
				}

				// Checked after the separator is appended, so each flushed line ends with a comma;
				// both builders flush together so the two fragments keep matching lines.
				if (sb.length() > 80) {
					answer.addElement(new TextElement(sb.toString()));
					ref.addElement(new TextElement(aliasBuilder.toString()));
					sb.setLength(0);
					aliasBuilder.setLength(0);
				}
			}

			if (sb.length() > 0) {
				answer.addElement(new TextElement(sb.toString()));
				ref.addElement(new TextElement(aliasBuilder.toString()));
			}

			if (context.getPlugins().sqlMapBaseColumnListElementGenerated(answer, introspectedTable)) {
				parentElement.addElement(answer);
				parentElement.addElement(ref);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 生成表名与别名前缀的映射
     */
    private void setTableMap() {
        context.getTableConfigurations().forEach(s -> {
        	String tableName = s.getTableName();
        	// Without a domain object name, the camel-cased table name is used, so user_info gives
        	// UserInfo.
        	String entityName = s.getDomainObjectName() != null ? s.getDomainObjectName() : JavaBeansUtil.getCamelCaseString(tableName, true);
        	//去掉小写
        	String shortName = entityName.replaceAll("[^A-Z]", "");
        	
        	// UserInfo yields UI, which is kept; Order yields only O, so its first three letters
        	// Ord are used instead.
        	if (shortName.length() < 2) {
				shortName = entityName.substring(0, Math.min(3, entityName.length()));
			}
			
			String pre = getPreString(shortName.toLowerCase(), 0);

			tableMap.put(tableName, pre);
		});
    }
    
    private String getPreString(String pre, int count) {
        String value = count == 0 ? pre : pre + count;
        
		// A taken prefix gets a counter suffix: if ui is already a value, ui1 is tried, then ui2,
		// until a free one is found.
		if (tableMap.values().contains(value)) {
			return getPreString(pre, count + 1);
		}
		
        return value;
    }
}
