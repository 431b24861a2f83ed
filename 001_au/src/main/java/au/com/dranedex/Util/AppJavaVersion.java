/*
 * Prints the JVM's os.arch system property to standard output.
 */
package au.com.dranedex.Util;

public class AppJavaVersion {

    public static void main(String[] args) {
        System.out.println(System.getProperty("os.arch"));
    }


}
