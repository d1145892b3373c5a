/*
 * Parses the MyBatis Generator XML configuration named by the first argument and runs the
 * generator with a callback that hands Java files already on disk to JavaFileMerger instead of
 * overwriting them. After generation, each context that sets a repositoryPackage property gets
 * repository sources for every one of its tables. RepositoryGenerator is set up through static
 * setters before its generator method runs for each table, so those setters must come first.
 * Warnings from parsing and generation are printed at the end.
 */
package com.garneno.mybatis.generator;

import com.garneno.mybatis.utils.RepositoryGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.config.JavaModelGeneratorConfiguration;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.config.xml.ConfigurationParser;
import org.mybatis.generator.exception.ShellException;
import org.mybatis.generator.internal.DefaultShellCallback;
import org.mybatis.generator.internal.util.JavaBeansUtil;

/**
 * 运行MBG：合并已存在的Java文件，并按context属性repositoryPackage生成Repository
 * 用法: CodeGenerator generatorConfig.xml
 */
public class CodeGenerator {

    public static void main(String[] args) throws Exception {
        List<String> warnings = new ArrayList<>();
        Configuration config = new ConfigurationParser(warnings).parseConfiguration(new File(args[0]));

        // Returning true from isMergeSupported makes MBG call mergeJavaFile for a Java file that
        // already exists, rather than writing the new source over it.
        DefaultShellCallback callback = new DefaultShellCallback(true) {
            @Override
            public boolean isMergeSupported() {
                return true;
            }

            @Override
            public String mergeJavaFile(String newFileSource, File existingFile, String[] javadocTags, String fileEncoding) throws ShellException {
                try {
                    return new JavaFileMerger().getNewJavaFile(newFileSource, existingFile.getAbsolutePath());
                } catch (Exception e) {
                    // The override may only throw ShellException, so any failure from the merger
                    // is wrapped in it with its message and cause.
                    throw new ShellException(e.getMessage(), e);
                }
            }
        };
        // The null argument means no progress callback is passed to generate.
        new MyBatisGenerator(config, callback, warnings).generate(null);

        for (Context context : config.getContexts()) {
            String repositoryPackage = context.getProperty("repositoryPackage");
            // A context without this property still gets its MBG output but no repositories.
            if (repositoryPackage == null) {
                continue;
            }
            JavaModelGeneratorConfiguration model = context.getJavaModelGeneratorConfiguration();
            // These setters hold static state, so each context overwrites the values set for the
            // one before it.
            RepositoryGenerator.setIsCreate(true);
            RepositoryGenerator.setEntityPackage(model.getTargetPackage());
            RepositoryGenerator.setMapperPackage(context.getJavaClientGeneratorConfiguration().getTargetPackage());
            RepositoryGenerator.setRepositoryPackage(repositoryPackage);
            // For example, target project src/main/java and package com.example.repository give
            // src/main/java/com/example/repository on a system whose separator is '/'.
            String servicePath = model.getTargetProject() + File.separator + repositoryPackage.replace(".", File.separator);
            for (TableConfiguration table : context.getTableConfigurations()) {
                // Without a domainObjectName, the entity name is the table name in camel case with
                // a capital first letter, so table qa gives Qa and user_item gives UserItem.
                String entityName = table.getDomainObjectName() != null ? table.getDomainObjectName() : JavaBeansUtil.getCamelCaseString(table.getTableName(), true);
                RepositoryGenerator.generator(repositoryPackage, servicePath, entityName);
            }
        }

        // Only parse and MBG warnings are collected here, and they are printed after the
        // repository step.
        warnings.forEach(System.out::println);
    }
}
