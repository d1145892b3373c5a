package com.garneno.mybatis.generator;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.type.ClassOrInterfaceType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class JavaFileMerger {

    private static final String lineSeparator;
    private static final String HEAD_SPLIT = "    ";
    private static final String LINE_SPLIT;

    static {
        String ls = System.getProperty("line.separator");
        if (ls == null) {
            ls = "\n";
        }
        lineSeparator = ls;
        LINE_SPLIT = lineSeparator + HEAD_SPLIT;
    }

    private AtomicInteger type = new AtomicInteger(1);

    private static final List<String> EXCLUDE_ANNOTATIONS = Arrays.asList(
            "@TableName",
            "@Data",
            "@Builder",
            "@NoArgsConstructor",
            "@AllArgsConstructor"
    );

    public String getNewJavaFile(String newFileSource, String existingFileFullPath) throws Exception {
        CompilationUnit newCompilationUnit = JavaParser.parse(newFileSource);
        CompilationUnit existingCompilationUnit = JavaParser.parse(new File(existingFileFullPath));
        if(existingFileFullPath.endsWith("Mapper.java")){
            type.set(2);
        }else if(existingFileFullPath.endsWith("Example.java")){
            type.set(3);
        }
        return mergerFile(newCompilationUnit, existingCompilationUnit);
    }

    private Boolean isNotExcluded(String annotation) {
        return EXCLUDE_ANNOTATIONS.stream().noneMatch(annotation::contains);
    }

    /**
     * 合并两个文件
     * @param newCompilationUnit   新生成的文件
     * @param existingCompilationUnit  已经存在的文件
     */
    public String mergerFile(CompilationUnit newCompilationUnit, CompilationUnit existingCompilationUnit) {
        StringBuilder sb = new StringBuilder(newCompilationUnit.getPackageDeclaration().get().toString());

        newCompilationUnit.removePackageDeclaration();
        NodeList<ImportDeclaration>  imports = newCompilationUnit.getImports();

        imports.addAll(existingCompilationUnit.getImports());
        Set<ImportDeclaration> importSet = new HashSet<>();
        importSet.addAll(imports);
        NodeList<ImportDeclaration> newImports= new NodeList<ImportDeclaration>();
        newImports.addAll(importSet);
        newCompilationUnit.setImports(newImports);
        for (ImportDeclaration i : newCompilationUnit.getImports()) {
            sb.append(i.toString());
        }
        newLine(sb);
        NodeList<TypeDeclaration<?>> types = newCompilationUnit.getTypes();
        NodeList<TypeDeclaration<?>> oldTypes = existingCompilationUnit.getTypes();
        for (int i = 0; i < types.size(); i++) {

            //新增注解
            ClassOrInterfaceDeclaration oldClass = (ClassOrInterfaceDeclaration) oldTypes.get(i);

            //过滤已添加的注解
            String annotations = oldClass.getAnnotations().stream()
                    .map(Node::toString)
                    .filter(this::isNotExcluded)
                    .collect(Collectors.joining(lineSeparator,"", lineSeparator));

            if (!annotations.equals(lineSeparator)) {
                sb.append(annotations);
            }

            String classNameInfo = types.get(i).toString().substring(0, types.get(i).toString().indexOf("{") + 1);

            if(type.get() == 1 ){
                NodeList<ClassOrInterfaceType> extendedTypes = oldClass.getExtendedTypes();
                NodeList<ClassOrInterfaceType> implementedTypes = oldClass.getImplementedTypes();
                String extendStr = extendedTypes.stream().map(t -> t.getName().toString()).collect(Collectors.joining(","));
                String implementStr = implementedTypes.stream().map(t -> t.getName().toString()).collect(Collectors.joining(","));
                if (StringUtils.isNotBlank(extendStr) || StringUtils.isNotBlank(implementStr)){
                    String newEiStr = "";
                    if(StringUtils.isNotBlank(extendStr)){
                        newEiStr += " extends "+extendStr+" ";
                    }
                    if(StringUtils.isNotBlank(implementStr)){
                        newEiStr += " implements "+implementStr;
                    }
                    if(classNameInfo.contains("extends")){
                        if(!classNameInfo.contains(newEiStr)){
                            classNameInfo = classNameInfo.replaceFirst(" extends .*", newEiStr + "{");
                        }
                    }else {
                        classNameInfo = classNameInfo.replace(" {", newEiStr + "{");
                    }
                }
            }

            //获取mbg插件修改转换不正确可检查生成指定文件的地方
            sb.append(classNameInfo);
            newLine(sb);
            newLine(sb);
            List<FieldDeclaration> fields = types.get(i).getFields();
            List<FieldDeclaration> oldFields = oldTypes.get(i).getFields();
            LinkedHashSet<FieldDeclaration> newFields = new LinkedHashSet<>(fields);

            //防止新生成文件被覆盖方案: 保留原有字段注解，保留原有未修改的字段，追加新增字段（需考虑字段被修改的情况）

            Map<String, NodeList<AnnotationExpr>> fieldMap = new HashMap<>();
            oldFields.forEach(f -> {
                NodeList<AnnotationExpr> annoList = f.getAnnotations();
                if (annoList.isNonEmpty()) {
                    fieldMap.put(f.getVariables().get(0).getName().toString(), annoList);
                }
            });

            //过滤标注来自mbg的字段
            oldFields = oldFields.stream().filter(t -> {return !t.getComment().toString().contains("@mbg.generated") ;}).collect(Collectors.toList());

            newFields.addAll(oldFields);

            for (FieldDeclaration f : newFields) {
                String fieldName = f.getVariables().isNonEmpty() ? f.getVariables().get(0).getName().toString() : null;
                //把原来文件中相同字段的注解拷贝过来
                if (StringUtils.isNotBlank(fieldName)) {
                    if (fieldMap.get(fieldName) != null) {
                        f.setAnnotations(fieldMap.get(fieldName));
                    }
                }
                //添加字段信息
                append(f, sb);
            }

            types.get(i).getMethodsByName("");

            List<MethodDeclaration> methods = types.get(i).getMethods();

            List<MethodDeclaration> existingMethods = oldTypes.get(i).getMethods();

            List<String> methodList = new ArrayList<>();

            //添加mbg插件修改后的方法信息
            for (MethodDeclaration m : methods) {
                append(m, sb);
                methodList.add(m.getName().toString());
            }
            methodList.addAll(Arrays.asList("toString", "hashCode", "equals"));

            //添加原有的构造方法(如果存在)
            for (Node n : oldTypes.get(i).getChildNodes()) {
                if (n instanceof ConstructorDeclaration) {
                    append(n, sb);
                }
            }

            //添加内部类、接口信息（如果存在）
            for (Node n: types.get(i).getChildNodes()) {
                if (n.toString().contains("static class")){
                    append(n, sb);
                }
            }

            //添加新增的方法信息
            for (MethodDeclaration m : existingMethods) {
                /* 排除来自mbg的方法 */
                if (methodList.contains(m.getName().toString()) || m.toString().contains("@mbg.generated")){
                    continue;
                }
                append(m, sb);
            }

        }
        return sb.append("}").toString();
    }


    private void append(Object f, StringBuilder sb) {
        sb.append(HEAD_SPLIT);
        sb.append(f.toString().replace(lineSeparator, LINE_SPLIT));
        newLine(sb);
        newLine(sb);
    }

    public static void newLine(StringBuilder sb) {
        sb.append(lineSeparator);
    }
}
