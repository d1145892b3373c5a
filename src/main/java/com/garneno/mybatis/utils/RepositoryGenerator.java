package com.garneno.mybatis.utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * Writes Repository interface and RepositoryImpl skeletons for an entity. The static package
 * settings must be set before generator is called, since they are copied verbatim into the
 * generated imports.
 */
public class RepositoryGenerator {
    private static final String sep = File.separator;
    private static String entityPackage;
    private static boolean isCreate = false;
    private static String repositoryPackage = "";
    private static String mapperPackage = "";
    private static Set<String> repositoryClasses = new HashSet<>();
    
    /**
     * Does nothing unless setIsCreate(true) was called. A file is skipped when it already exists
     * or when a file with the same base name was seen anywhere under servicePath.
     */
    public static void generator(String repositoryPackage, String servicePath, String entityName) {
        if (!isCreate) {
        	return;
        }

        try {
            // The scan runs only while the set is empty, so later calls reuse the first scan's
            // names; files written since then are still caught by the exists check.
            if (repositoryClasses.isEmpty()) {
            	setRepositoryClasses(servicePath);
            }

            String repositoryName = entityName + "Repository";
            File repositoryFile = new File(servicePath, entityName + "Repository.java");
            
            // The impl goes into an impl subdirectory and the package repositoryPackage plus
            // ".impl".
            File repositoryImplFile = new File(servicePath + sep + "impl", entityName + "RepositoryImpl.java");
            
            //创建Repository
            if (!repositoryFile.exists() && !repositoryClasses.contains(repositoryName)) {
            	StringBuilder builder = new StringBuilder();
				// Uses the repositoryPackage argument, not the static field set by
				// setRepositoryPackage.
				builder.append("package ").append(repositoryPackage).append(";\n\n");
				builder.append("import ").append(entityPackage).append(".").append(entityName).append(";\n");
				builder.append("import com.baomidou.mybatisplus.extension.service.IService;\n\n");
				builder.append(getHeader());
				builder.append("public interface ").append(repositoryName).append(" extends IService<").append(entityName).append("> {\n}");

                FileUtils.writeStringToFile(repositoryFile, builder.toString(), StandardCharsets.UTF_8);
            }

            if (!repositoryImplFile.exists() && !repositoryClasses.contains(repositoryName + "Impl")) {
                StringBuilder builder = new StringBuilder();
                builder.append("package ").append(repositoryPackage).append(".impl;\n\n");
                builder.append("import ").append(entityPackage).append(".").append(entityName).append(";\n");
                
                builder.append("import ").append(mapperPackage).append(".").append(entityName).append("Mapper;\n");
                builder.append("import ").append(repositoryPackage).append(".").append(repositoryName).append(";\n");
                
                builder.append("import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;\n")
						.append("import lombok.extern.slf4j.Slf4j;\n")
						.append("import org.springframework.stereotype.Repository;\n\n");
                
				builder.append(getHeader());
				builder.append("@Slf4j\n").append("@Repository\n");
				// Every "Example" in the template is replaced, so entity User gives
				// ServiceImpl<UserMapper, User> implements UserRepository.
				builder.append("public class ").append(repositoryName).append("Impl")
						.append(" extends ServiceImpl<ExampleMapper, Example> implements ExampleRepository {\n"
				.replace("Example", entityName))
						.append("}");

                FileUtils.writeStringToFile(repositoryImplFile, builder.toString(), StandardCharsets.UTF_8);
            }

        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller continues with the next entity.
            e.printStackTrace();
        }
    }

    private static String toLowerCaseFirst(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    private static String getHeader() {
        return "";
    }

    public static String getEntityPackage() {
        return entityPackage;
    }

    public static void setEntityPackage(String entityPackage) {
        RepositoryGenerator.entityPackage = entityPackage;
    }

    public static void setIsCreate(boolean isCreate) {
    	RepositoryGenerator.isCreate = isCreate;
    }

    public static void setRepositoryClasses(String servicePath) {
        File directory = new File(servicePath);
        
        if (directory.exists()) {
            FileUtils.listFiles(directory, null, true).forEach(f -> {
            	// Lists files of any extension recursively and strips ".java" from each name.
            	repositoryClasses.add(f.getName().replace(".java", ""));
			});
        }
    }

    public static String getMapperPackage() {
        return mapperPackage;
    }

    public static void setMapperPackage(String mapperPackage) {
        RepositoryGenerator.mapperPackage = mapperPackage;
    }

    public static String getRepositoryPackage() {
        return repositoryPackage;
    }

    public static void setRepositoryPackage(String repositoryPackage) {
    	RepositoryGenerator.repositoryPackage = repositoryPackage;
    }

	public static Set<String> getRepositoryClasses() {
		return repositoryClasses;
	}
}
