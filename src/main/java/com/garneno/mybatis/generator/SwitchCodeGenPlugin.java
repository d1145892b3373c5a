/*
 * MyBatis Generator plugin that lets the properties genModel, genExample, genMapper and genXml
 * each turn one kind of output on or off; a hook suppresses its file by returning false. It moves
 * the example class into a sibling example package. When genColumn is set, it writes a class of
 * column-name constants next to each record class. Only the exact string "true" turns a part on,
 * and a missing property turns it off. setProperties must run before the hooks, since every hook
 * reads the stored properties.
 */
package com.garneno.mybatis.generator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.mybatis.generator.api.GeneratedXmlFile;
import org.mybatis.generator.api.IntrospectedColumn;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;
import org.mybatis.generator.api.dom.java.Interface;
import org.mybatis.generator.api.dom.java.TopLevelClass;
import org.mybatis.generator.codegen.mybatis3.IntrospectedTableMyBatis3Impl;

/**
 * SwitchCodeGenPlugin: 分开控制Model、Example、Mapper接口、Mapper配置文件、整个表字段名的生成
 *
 */
public class SwitchCodeGenPlugin extends PluginAdapter {

    private Properties properties;


    @Override
    public void initialized(IntrospectedTable introspectedTable) {
        //添加对Example的一个处理
        String exampleType = introspectedTable.getExampleType();
        // Example: a.b.model.UserExample splits into UserExample and a.b.model, and the result
        // becomes a.b.example.UserExample. A type with fewer than two dots makes substring throw.
        int index = exampleType.lastIndexOf('.');
        String typeName = exampleType.substring(index + 1);
        String basePackage = exampleType.substring(0, index);
        index = basePackage.lastIndexOf('.');
        // The index found in basePackage is the same position in exampleType, so this cuts off the
        // last package segment.
        String examplePackage = exampleType.substring(0, index);
        introspectedTable.setExampleType(examplePackage + ".example."  + typeName);
        super.initialized(introspectedTable);
    }

    @Override
    public boolean modelBaseRecordClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        // Column constants are written before the genModel check and regardless of it, so they
        // appear even when the model file is skipped.
        if ("true".equals(properties.get("genColumn"))){
            createTableColumns(topLevelClass, introspectedTable);
        }
        if ("true".equals(properties.get("genModel"))){
            return super.modelBaseRecordClassGenerated(topLevelClass, introspectedTable);
        }
        // Returning false tells the generator not to produce this file.
        return false;
    }

    @Override
    public boolean modelExampleClassGenerated(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {
        if ("true".equals(properties.get("genExample"))){
            return super.modelExampleClassGenerated(topLevelClass, introspectedTable);
        }
        return false;
    }

    @Override
    public boolean clientGenerated(Interface interfaze, IntrospectedTable introspectedTable) {
        if ("true".equals(properties.get("genMapper"))){
            return super.clientGenerated(interfaze, introspectedTable);
        }
        return false;
    }

    @Override
    public boolean sqlMapGenerated(GeneratedXmlFile sqlMap, IntrospectedTable introspectedTable) {
        if ("true".equals(properties.get("genXml"))){
            return super.sqlMapGenerated(sqlMap, introspectedTable);
        }
        return false;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    public boolean validate(List<String> warnings) {
        return true;
    }

    private void createTableColumns(TopLevelClass topLevelClass, IntrospectedTable introspectedTable) {

        IntrospectedTableMyBatis3Impl tableImpl = null;

        // Any other table implementation is skipped, and no column class is written for it.
        if (introspectedTable instanceof IntrospectedTableMyBatis3Impl) {
            tableImpl = (IntrospectedTableMyBatis3Impl) introspectedTable;
        }


        if(tableImpl == null){
            return;
        }

        String suffix = "Column";

        // For a record a.b.model.User, this gives the class a.b.model.UserColumn.
        String className = topLevelClass.getType().getShortName() + suffix;

        String entityPgName = topLevelClass.getType().getFullyQualifiedName();

        String pgName = entityPgName.substring(0, entityPgName.lastIndexOf("."));

        // Primary-key columns are listed first, followed by the base columns.
        List<String> list = tableImpl.getPrimaryKeyColumns().stream().map(IntrospectedColumn::getActualColumnName).collect(Collectors.toList());

        list.addAll(tableImpl.getBaseColumns().stream().map(IntrospectedColumn::getActualColumnName).collect(Collectors.toList()));

        // The path is relative to the working directory, and writing to it replaces any file
        // already there.
        File targetFile = new File("src/main/java/"+pgName.replace(".", File.separator)+File.separator+className+".java");

        StringBuilder builder = new StringBuilder();

        builder.append("package ").append(pgName).append(";\n\n");

        builder.append("public class ").append(className).append(" {\n\n");

        // Each column becomes a constant whose name is upper-cased and whose value is the original
        // name; for example, user_name gives USER_NAME = "user_name".
        list.forEach(s -> builder.append("\tpublic static final String ").append(s.toUpperCase()).append(" = \"").append(s).append("\";\n\n"));

        builder.append("}");

        // A write failure only prints the stack trace, and generation carries on.
        try {
            FileUtils.writeStringToFile(targetFile, builder.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
