/*
 * Runs the generator on the example configuration in the working directory, edits the generated
 * entity, mapper and repository by hand, and then runs it again. Both runs happen once in the
 * @BeforeClass method, so every test reads the same final files. The tests check the content
 * produced by the switch and page plugins, the column lists in the mapper XML, the hand edits that
 * survive the merge, and the repositories written from repositoryPackage. SwitchesOffTest reuses
 * generate and OUT.
 */
package com.garneno.mybatis.generator;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the README example twice in the surefire working directory (target/gen), with code added by hand in between.
 */
public class CodeGeneratorTest {

    /**
     * This relative path resolves against the working directory, and it is where the tests expect
     * the example configuration to write its com.example packages.
     */
    static final File OUT = new File("src/main/java/com/example");

    /**
     * Holds the repository source as edited between the runs, so it can be compared with the file
     * after the second run.
     */
    private static String repositoryByHand;

    /** Copies the example into the working directory, with every "true" replaced and a table qa without domainObjectName, and runs the generator on it. */
    static void generate(String switches) throws Exception {
        // The example is read from the basedir system property, while all output goes to the
        // working directory.
        File example = new File(System.getProperty("basedir"), "example");
        // Removing src first clears output from an earlier run, so each call starts from an empty
        // tree.
        FileUtils.deleteDirectory(new File("src"));
        new File("src/main/java").mkdirs();
        FileUtils.copyFileToDirectory(new File(example, "schema.sql"), new File("."));
        // The final true appends, so the qa table is added to the copied schema, and IF NOT EXISTS
        // keeps the statement harmless if qa is already there.
        FileUtils.writeStringToFile(new File("schema.sql"), "CREATE TABLE IF NOT EXISTS qa (id BIGINT PRIMARY KEY);", StandardCharsets.UTF_8, true);
        String config = FileUtils.readFileToString(new File(example, "generatorConfig.xml"), StandardCharsets.UTF_8);
        // Each quoted "true" in the configuration is replaced by switches, turning all such
        // settings on or off together, and a qa table with no domainObjectName is added before
        // every context end tag.
        FileUtils.writeStringToFile(new File("generatorConfig.xml"), config.replace("\"true\"", switches).replace("</context>", "<table tableName=\"qa\"/></context>"), StandardCharsets.UTF_8);
        CodeGenerator.main(new String[]{"generatorConfig.xml"});
    }

    @BeforeClass
    public static void generateTwice() throws Exception {
        generate("\"true\"");
        edit("entity/UserInfo.java", "public class UserInfo {",
                "@Deprecated\npublic class UserInfo {\n    private String nickName;\n\n    public String hello() {\n        return \"hi\";\n    }\n");
        edit("mapper/UserInfoMapper.java", "extends BaseMapper<UserInfo> {", "extends BaseMapper<UserInfo> {\n    int countAll();\n");
        repositoryByHand = edit("repository/UserInfoRepository.java", "{", "{\n    UserInfo findByName(String name);\n");
        // The second run calls main directly and not generate, so the edited files are still in
        // place for the merge.
        CodeGenerator.main(new String[]{"generatorConfig.xml"});
    }

    private static String edit(String path, String target, String replacement) throws Exception {
        String source = read(path);
        // The anchor text must be in the generated file, and if it is missing the failure message
        // names the path.
        assertTrue(path, source.contains(target));
        // String.replace changes every occurrence of the target, not only the first one.
        source = source.replace(target, replacement);
        // The edited source is written back under OUT so the second run has to merge with it.
        FileUtils.writeStringToFile(new File(OUT, path), source, StandardCharsets.UTF_8);
        return source;
    }

    static String read(String path) throws Exception {
        return FileUtils.readFileToString(new File(OUT, path), StandardCharsets.UTF_8);
    }

    private static void assertHolds(String path, String... parts) throws Exception {
        String source = read(path);
        for (String part : parts) {
            assertTrue(path + " lacks " + part, source.contains(part));
        }
    }

    @Test
    public void switchPluginWritesExampleInParentPackageAndColumnConstants() throws Exception {
        assertTrue(read("example/UserInfoExample.java").startsWith("package com.example.example;"));
        assertHolds("entity/UserInfoColumn.java", "public static final String ID = \"id\";",
                "public static final String USER_NAME = \"user_name\";", "public static final String AGE = \"age\";");
    }

    @Test
    public void pageAndPlusPluginAddsTableNameAndBaseMapper() throws Exception {
        assertHolds("entity/UserItem.java", "@TableName(\"user_item\")");
        assertHolds("mapper/UserItemMapper.java", "public interface UserItemMapper extends BaseMapper<UserItem> {");
    }

    @Test
    public void mapperXmlHoldsColumnListsWithDistinctPrefixes() throws Exception {
        // Each table gets its own alias prefix: user_info takes ui, user_item takes ui1 because ui
        // is in use, and qa takes qa.
        assertHolds("mapper/UserInfoMapper.xml", "<sql id=\"Base_Column_List\">", "id, user_name, age",
                "ui.id ui_id, ui.user_name ui_user_name, ui.age ui_age");
        assertHolds("mapper/UserItemMapper.xml", "ui1.id ui1_id, ui1.user_id ui1_user_id, ui1.item_name ui1_item_name");
        assertHolds("mapper/QaMapper.xml", "qa.id qa_id");
    }

    @Test
    public void secondRunKeepsHandWrittenCode() throws Exception {
        // The merged entity has to keep both the hand-written members and the generated ones.
        assertHolds("entity/UserInfo.java", "@Deprecated", "private String nickName;", "public String hello()",
                "private Long id;", "public String getUserName()");
        assertHolds("mapper/UserInfoMapper.java", "int countAll();", "long countByExample(UserInfoExample example);");
    }

    @Test
    public void repositoriesAreWrittenOnceWithTheirPackages() throws Exception {
        // An exact match shows the second run left the existing repository file unchanged.
        assertEquals(repositoryByHand, read("repository/UserInfoRepository.java"));
        assertHolds("repository/UserItemRepository.java", "package com.example.repository;", "import com.example.entity.UserItem;",
                "public interface UserItemRepository extends IService<UserItem> {");
        assertHolds("repository/impl/UserItemRepositoryImpl.java", "package com.example.repository.impl;",
                "import com.example.mapper.UserItemMapper;",
                "public class UserItemRepositoryImpl extends ServiceImpl<UserItemMapper, UserItem> implements UserItemRepository {");
        assertHolds("repository/QaRepository.java", "public interface QaRepository extends IService<Qa> {");
    }
}
