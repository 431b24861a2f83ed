/*
 * Defines a fixed set of cipher suite values, each holding one int code, and registers them in a
 * static list when the class loads. Every export and lookup walks that list in registration order.
 * getCipherSuites copies it into an array, and getCipherSuiteNames turns each code into a name
 * through SSLPolicyInt. The two getCipherSuite overloads return the first entry whose name or code
 * matches, or null. The constructor is private, so the constants declared here are the only
 * instances and callers can compare them by reference.
 */
package com.enterprisedt.net.ftp.ssl;

import com.enterprisedt.net.puretls.SSLException;
import com.enterprisedt.net.puretls.sslg.SSLPolicyInt;

import java.util.Vector;

/**
 *
 * Defines the cipher suites available in com.enterprisedt.net.puretls.
 *
 */
public class SSLFTPCipherSuite {

  /**
   * Each constant is built from its numeric code alone; its name comes later from getName, not
   * from the field name.
   */
  public final static SSLFTPCipherSuite TLS_RSA_WITH_3DES_EDE_CBC_SHA =
      new SSLFTPCipherSuite(10);

  public final static SSLFTPCipherSuite TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA =
      new SSLFTPCipherSuite(16);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA =
      new SSLFTPCipherSuite(22);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_128_CBC_SHA =
      new SSLFTPCipherSuite(47);

  public final static SSLFTPCipherSuite TLS_DH_RSA_WITH_AES_128_CBC_SHA =
      new SSLFTPCipherSuite(49);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA =
      new SSLFTPCipherSuite(51);

  public final static SSLFTPCipherSuite TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA = new SSLFTPCipherSuite(
      49171);

  public final static SSLFTPCipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA = new SSLFTPCipherSuite(
      49172);

  public final static SSLFTPCipherSuite TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA = new SSLFTPCipherSuite(
      49170);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_256_CBC_SHA =
      new SSLFTPCipherSuite(53);

  public final static SSLFTPCipherSuite TLS_DH_RSA_WITH_AES_256_CBC_SHA =
      new SSLFTPCipherSuite(55);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA =
      new SSLFTPCipherSuite(57);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA256 =
      new SSLFTPCipherSuite(107);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_128_CBC_SHA256 =
      new SSLFTPCipherSuite(103);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_256_CBC_SHA256 =
      new SSLFTPCipherSuite(61);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_128_CBC_SHA256 =
      new SSLFTPCipherSuite(60);

  public final static SSLFTPCipherSuite TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256 = new SSLFTPCipherSuite(
      49199);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_128_GCM_SHA256 = new SSLFTPCipherSuite(
      158);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_128_GCM_SHA256 =
      new SSLFTPCipherSuite(156);

  public final static SSLFTPCipherSuite TLS_RSA_WITH_AES_256_GCM_SHA384 =
      new SSLFTPCipherSuite(157);

  public final static SSLFTPCipherSuite TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384 = new SSLFTPCipherSuite(
      49192);

  public final static SSLFTPCipherSuite TLS_DHE_RSA_WITH_AES_256_CBC_SHA384 =
      new SSLFTPCipherSuite(159);

  /**
   * The static block below fills this list once. The order of the adds, not the order of the
   * fields, sets the order of every returned array and which entry a lookup meets first.
   */
  private static Vector cipherSuites = new Vector();

  static {
    // Static initializers run in textual order, so each constant declared above already exists
    // when it is added here.
    cipherSuites.add(TLS_RSA_WITH_3DES_EDE_CBC_SHA);
    cipherSuites.add(TLS_DH_RSA_WITH_3DES_EDE_CBC_SHA);
    cipherSuites.add(TLS_DHE_RSA_WITH_3DES_EDE_CBC_SHA);
    cipherSuites.add(TLS_RSA_WITH_AES_128_CBC_SHA);
    cipherSuites.add(TLS_DH_RSA_WITH_AES_128_CBC_SHA);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
    cipherSuites.add(TLS_RSA_WITH_AES_256_CBC_SHA);
    cipherSuites.add(TLS_DH_RSA_WITH_AES_256_CBC_SHA);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_256_CBC_SHA);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_256_CBC_SHA256);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_128_CBC_SHA256);
    cipherSuites.add(TLS_RSA_WITH_AES_256_CBC_SHA256);
    cipherSuites.add(TLS_RSA_WITH_AES_128_CBC_SHA256);
    cipherSuites.add(TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA);
    cipherSuites.add(TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA);
    cipherSuites.add(TLS_ECDHE_RSA_WITH_3DES_EDE_CBC_SHA);
    cipherSuites.add(TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256);
    cipherSuites.add(TLS_RSA_WITH_AES_128_GCM_SHA256);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
    cipherSuites.add(TLS_RSA_WITH_AES_256_GCM_SHA384);
    cipherSuites.add(TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384);
    cipherSuites.add(TLS_DHE_RSA_WITH_AES_256_CBC_SHA384);
  }

  /**
   * This code is the only state of an instance and is never changed after construction.
   */
  private int code;

  private SSLFTPCipherSuite(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  /**
   * Nothing is cached, so each call asks SSLPolicyInt again and may throw SSLException each time.
   */
  public String getName() throws SSLException {
    return SSLPolicyInt.getCipherSuiteName(code);
  }

  /**
   * The array is sized from the list. If any single name lookup throws, the whole call ends with
   * SSLException and no partial array is returned.
   */
  public static String[] getCipherSuiteNames() throws SSLException {
    String[] names = new String[cipherSuites.size()];
    for (int i = 0; i < cipherSuites.size(); i++) {
      names[i] = ((SSLFTPCipherSuite) cipherSuites.get(i)).getName();
    }
    return names;
  }

  /**
   * A new array is built on each call, so a caller that changes it leaves the registered list
   * untouched.
   */
  public static SSLFTPCipherSuite[] getCipherSuites() {
    SSLFTPCipherSuite[] ret = new SSLFTPCipherSuite[cipherSuites.size()];
    for (int i = 0; i < cipherSuites.size(); i++) {
      ret[i] = (SSLFTPCipherSuite) cipherSuites.get(i);
    }
    return ret;
  }

  /**
   * Names are compared exactly with equals. Since getName is called on each entry in turn, the
   * search can throw before it reaches a match. An unregistered name yields null, so callers must
   * check the result.
   */
  public static SSLFTPCipherSuite getCipherSuite(String name) throws SSLException {
    for (int i = 0; i < cipherSuites.size(); i++) {
      SSLFTPCipherSuite cs = (SSLFTPCipherSuite) cipherSuites.get(i);
      if (cs.getName().equals(name)) {
        return cs;
      }
    }
    return null;
  }

  /**
   * Matching is by int with no outside call, so unlike the name overload it cannot throw. For
   * example, 47 yields TLS_RSA_WITH_AES_128_CBC_SHA, while an unregistered code yields null.
   */
  public static SSLFTPCipherSuite getCipherSuite(int code) {
    for (int i = 0; i < cipherSuites.size(); i++) {
      SSLFTPCipherSuite cs = (SSLFTPCipherSuite) cipherSuites.get(i);
      if (cs.getCode() == code) {
        return cs;
      }
    }
    return null;
  }

  /**
   * Prints only the numeric code, for example "10" for TLS_RSA_WITH_3DES_EDE_CBC_SHA, not the
   * suite name, so it needs no SSLPolicyInt call and cannot throw SSLException.
   */
  @Override
  public String toString() {
    return Integer.toString(code);
  }
}
