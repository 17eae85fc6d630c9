/*
 * Loads the system partition's build.prop into a Properties table once, when constructed, and
 * answers key lookups from it with a caller-supplied fallback.
 */
package IxdaLor;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProp {
   private final Properties properties = new Properties();

   /**
    * Throws if the file is missing or unreadable; the try-with-resources closes the stream either
    * way.
    */
   BuildProp() throws IOException {
      try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
         this.properties.load(in);
      }
   }

   public String getProperty(String key, String defaultValue) {
      return this.properties.getProperty(key, defaultValue);
   }
}
