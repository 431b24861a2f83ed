/*
 * Copies the shipped service template into a work folder and creates an empty client jvm.dll under
 * a jre folder. It then runs AppWindowsServiceConfigure.processFile with the template, the jre
 * path, the service id and the service name. The written ini, named after the service name, must
 * hold the service class, id, name and JVM location. A missing template must fail with its file
 * name in the message.
 */
package au.com.dranedex.Util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * AppWindowsServiceConfigure writes the service's WinRun4J ini from the shipped template
 */
class AppWindowsServiceConfigureTest
{
	@Test
	void writesServiceIniFromTemplateAndNamesMissingTemplate() throws Exception
	{
		File dir = new File("target/it-winservice");
		dir.mkdirs();
		File template = new File(dir, "pdrBatcherService_template.ini");
		Files.copy(new File("src/main/config/pdrBatcherService_template.ini").toPath(), template.toPath(), StandardCopyOption.REPLACE_EXISTING);
		String jre = new File(dir, "jre").getPath();
		// The empty file only has to exist; the expected vm.location line below is built from this
		// same path string.
		File jvm = new File(jre + "\\bin\\client\\jvm.dll");
		jvm.getParentFile().mkdirs();
		jvm.createNewFile();

		new AppWindowsServiceConfigure().processFile(new String[] { template.getPath(), jre, "PDR_TEST", "pdrBatcher Test" });
		List<String> ini = Files.readAllLines(new File(dir, "pdrBatcher Test.ini").toPath());
		assertTrue(ini.containsAll(List.of("service.class=au.com.dranedex.Pdr.Batcher.AppPdrBatcherService", "service.id=PDR_TEST",
			"service.name=pdrBatcher Test", "vm.location=" + jvm.getPath())), ini.toString());

		Exception e = assertThrows(Exception.class, () -> new AppWindowsServiceConfigure().processFile(new String[] { new File(dir, "missing.ini").getPath(), jre, "PDR_TEST", "pdrBatcher Test" }));
		assertTrue(e.getMessage().contains("missing.ini"), e.getMessage());
	}
}
