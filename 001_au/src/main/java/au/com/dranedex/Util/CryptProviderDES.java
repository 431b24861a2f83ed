/*
 * Encrypts and decrypts text with a DES key built from a hex-encoded seed, producing and accepting
 * Base64 strings. Each public encrypt or decrypt call initialises one shared, lazily created
 * Cipher with a key rebuilt from the seed, then passes it to a private overload that does the
 * block work. Because the cipher adds no padding, encryption fills the last 8-byte block with zero
 * bytes and decryption cuts the text at the first zero byte, so text that itself holds a zero byte
 * comes back shortened.
 */
package au.com.dranedex.Util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CryptProviderDES implements CryptProviderInt {
	
	private static Logger logger = LoggerFactory.getLogger(Crypt.class);
	
	private String seed;
	/**
	 * Shared by encrypt and decrypt; each calls init on it before use while holding the instance
	 * lock.
	 */
	private Cipher desCipher; 
	
	private static final String CIPHER = "DES/ECB/NoPadding";
	private static final String ALGO = "DES";
	
	public CryptProviderDES(String seed) {
		this.seed = seed;
	}
	
	// Create the DES key from the hex encoded seed
	private SecretKey getKey(String seed) throws Exception {
		byte[] k = new byte[0];
	    DESKeySpec dks = null;
	    SecretKeyFactory skf = null;
	    SecretKey key = null;
	    
	    try {
	    	Hex decoder = new Hex();
	        try {
	            // DESKeySpec needs at least 8 bytes and uses only the first 8 as the key, so the
	            // seed must be at least 16 hex characters.
	            k = (byte[]) decoder.decode(seed);
	        } catch (DecoderException e) {
	        	Util_Logger.error(logger,"Error decoding key seed to Hex byte array: " + e.getMessage(), e);
	        }
	        dks = new DESKeySpec(k);
	    } catch (InvalidKeyException e) {
	    	Util_Logger.error(logger,"Error getting key spec: " + e.getMessage(), e);
	    }
	    
	    try {
	        skf = SecretKeyFactory.getInstance(ALGO);
	    } catch (NoSuchAlgorithmException e) {
	    	Util_Logger.error(logger,"Error getting key factory: " + e.getMessage(), e);
	    }
	    try {
	        key = skf.generateSecret(dks);
	    } catch (InvalidKeySpecException e) {
	    	Util_Logger.error(logger,"Error generating key: " + e.getMessage(), e);
	    }
	    return key;
	}

	private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		// Created on first use and reused by every later call on this instance.
		if (desCipher == null) {
			desCipher = Cipher.getInstance(CIPHER);	
		}
		return desCipher;
	}

	@Override
	public synchronized String encrypt(String plainTextPassword) throws ApplicationException {
		try {
			desCipher = getCipher();
			desCipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		} catch (Exception e) {
			Util_Logger.error(logger,"Error processing encrypt: " + e.getMessage(), e);	
		}
		
		return encrypt(desCipher, plainTextPassword);
	}

	
	// Pads the text with zero bytes to a whole number of 8 byte blocks before encrypting
	private String encrypt(Cipher desCipher, String plainTextPassword) {
		String strCipher = null;
		if (plainTextPassword != null) {
			Base64 base64en = null;
			byte[] cipherText = null;
			byte[] plainText = null;
			int blocksWholeNum = 0;
			int blocksNumBytes = 0;
			int remain = 0;
			int padLen = 0;
			// Converted with the platform default charset, and decrypt converts back the same way,
			// so both sides must run with matching defaults.
			byte[] result = plainTextPassword.getBytes();
			// For a 10-byte text: one whole block, 2 bytes remaining, so the buffer is rounded up
			// to 16 bytes.
			blocksWholeNum = result.length / 8;
			remain = result.length % 8;
			blocksNumBytes = blocksWholeNum * 8;
			if (remain != 0) {
				blocksNumBytes = blocksNumBytes + 8;
			}
			plainText = new byte[blocksNumBytes];
			// A new Java byte array starts zero-filled, so the unused tail bytes (6 in the example
			// above) become the padding.
			System.arraycopy(result, 0, plainText, 0, result.length);
			try {
				cipherText = desCipher.doFinal(plainText);
				base64en = new Base64();
				strCipher = new String(base64en.encode(cipherText));
			} catch (Exception e) {}
		}
		return strCipher;
	}

	@Override
	public String decrypt(String strCipherText) throws Exception {
		return decrypt(getKey(seed), strCipherText);
	}
	
	private synchronized String decrypt(SecretKey eks, String strCipherText) throws Exception {
		try {
			desCipher = getCipher();
			desCipher.init(Cipher.DECRYPT_MODE, eks);
		} catch (Exception e) {
			Util_Logger.error(logger,"Error processing decrypt: " + e.getMessage(), e);	
		}
		
		
		return decrypt(desCipher, strCipherText);
	}
	
	// Using Base64 decoder/encoder extends the length of the encrypted pwd. 
	private String decrypt(Cipher desCipher, String strCipherText) throws BadPaddingException, IllegalBlockSizeException {
		byte[] cipherText = null;
		Base64 b64 = null;
		int plainStrLength = 0;
		String strPwd = null;
		if (strCipherText != null) {
			byte[] slicedCipherText = strCipherText.getBytes();
			// The Base64-decoded length must be a multiple of 8 for a no-padding cipher, otherwise
			// doFinal throws IllegalBlockSizeException to the caller.
			cipherText = desCipher.doFinal(new Base64().decode(slicedCipherText));
			// The plain text ends at the first zero padding byte
			plainStrLength =  cipherText.length;
			// For deciphered bytes "abc" followed by five zero bytes, the loop stops at index 3
			// and the result is "abc"; with no zero byte the whole block is kept.
			for (int i = 0; i < cipherText.length; i++) {
				if (cipherText[i] == (byte) 0) {
					plainStrLength = i;
					break;
				}
			}
			strPwd = new String(cipherText, 0, plainStrLength);
		}
		return strPwd;
	}
}
