/*
 * Runs the shared generation with every quoted "true" in the example configuration set to "false".
 * It then checks that only the repository interfaces and implementations for the three tables are
 * left, since these come from the repositoryPackage step. The file names are sorted before the
 * check, so the order in which they are listed does not matter.
 */
package com.garneno.mybatis.generator;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class SwitchesOffTest {

    @Test
    public void switchesSetToFalseWriteNoFilesOfTheirKind() throws Exception {
        CodeGeneratorTest.generate("\"false\"");
        assertEquals(Arrays.asList("QaRepository.java", "QaRepositoryImpl.java",
                "UserInfoRepository.java", "UserInfoRepositoryImpl.java", "UserItemRepository.java", "UserItemRepositoryImpl.java"),
                FileUtils.listFiles(CodeGeneratorTest.OUT, null, true).stream().map(File::getName).sorted().collect(Collectors.toList()));
    }
}
