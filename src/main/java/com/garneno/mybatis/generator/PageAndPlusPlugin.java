/*
 * MyBatis Generator plugin that makes each generated mapper interface extend the MyBatis-Plus
 * BaseMapper, typed by the table's record class. It also puts a @TableName annotation holding the
 * table name on each base record class. Both hooks change the class first and then return the
 * adapter's default decision, so generation still goes ahead.
 */
package com.garneno.mybatis.generator;

import java.util.List;

import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.FullyQualifiedJavaType;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.TopLevelClass;

/**
 * @Description 用于mybatis plus
 *
 */
public class PageAndPlusPlugin extends PluginAdapter {

    @Override
    public boolean clientGenerated(Interface interfaze, IntrospectedTable introspectedTable) {
        addClientExtends(interfaze, introspectedTable);
        return super.clientGenerated(interfaze, introspectedTable);
    }

    @Override
    public boolean modelBaseRecordClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        addModelExtends(topLevelClass, introspectedTable);
        return super.modelBaseRecordClassGenerated(topLevelClass, introspectedTable);
    }


    private void addModelExtends(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        topLevelClass.addImportedType(new FullyQualifiedJavaType("com.baomidou.mybatisplus.annotation.TableName"));
        // The name is placed inside quotes without escaping; for example, table user gives
        // @TableName("user").
        String tableName = introspectedTable.getAliasedFullyQualifiedTableNameAtRuntime();
        topLevelClass.addAnnotation("@TableName(\"" + tableName + "\")");
    }

    private void addClientExtends(Interface interfaze, IntrospectedTable introspectedTable) {
        interfaze.addImportedType(new FullyQualifiedJavaType("com.baomidou.mybatisplus.core.mapper.BaseMapper"));
        // The record type is written out in full inside the generics, e.g. BaseMapper<a.b.User>,
        // while only BaseMapper itself is imported.
        FullyQualifiedJavaType baseMapper = new FullyQualifiedJavaType("BaseMapper<" + introspectedTable.getBaseRecordType() + ">");
        interfaze.addSuperInterface(baseMapper);
    }


    /**
     * This plugin is always valid - no properties are required
     */
    @Override
    public boolean validate(List<String> warnings) {
        return true;
    }
}
