/*
 * Creates RSA key pairs as Base64 strings and uses such strings to sign, verify, encrypt and
 * decrypt text. generateKeyPair writes the public key in X.509 form and the private key in PKCS#8
 * form. restorePublicKey and restorePrivateKey parse exactly those forms back, so its output feeds
 * straight into the other methods. Signing uses SHA-256 with RSA, and encryption splits data into
 * PKCS#1 v1.5 blocks sized from the key's modulus. sign and verify print errors and return null or
 * false, while encrypt and decrypt wrap every failure in RSAException.
 */
package com.evderio.vip.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

public class RSA {
	
	
	/**
	 * 密钥对生成 算法
	 */
	private static final String KEY_ALGORITHM = "RSA";
	
	/**
	 * 密钥位数
	 */
	private static final int KEY_SIZE = 2048;	// 新生成的密钥位数；加解密的分块长度按所用密钥的位数（1024 位密钥仍可用）
	
	/**
	 * 数字签名，密钥算法
	 */
	private static final String SIGN_ALGORITHMS = "SHA256WithRSA";
	
	
	/**
	 * Used by each overload without a charset argument, both to turn input text into bytes and to
	 * turn decrypted bytes back into text.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";
	
	
	/**
	 * 密匙对象
	 */
	public static final class KeyHolder implements Serializable {

		private static final long serialVersionUID = 208487348366745910L;
		
		/**
		 * Holds Base64 of the X.509 encoding; the private key field holds Base64 of the PKCS#8
		 * encoding.
		 */
		private final String publicKey;
		private final String privateKey;
		
		protected KeyHolder(String publicKey, final String privateKey) {
			this.publicKey = publicKey;
			this.privateKey = privateKey;
		}
		
		public String getPublicKey() {
			return publicKey;
		}
		
		public String getPrivateKey() {
			return privateKey;
		}
		
	}
	
	/**
	 * Checked wrapper that encrypt and decrypt throw around whatever failed underneath, such as a
	 * malformed key string, an unknown charset or a bad padding block.
	 */
	public static final class RSAException extends Exception {

		private static final long serialVersionUID = -7421629051359080100L;
		
		public RSAException() {
			super();
		}
		
		public RSAException(String message) {
			super(message);
		}
		
		public RSAException(Throwable cause) {
			super(cause);
		}
		
		public RSAException(String message, Throwable cause) {
			super(message, cause);
		}

	}
	
	
	/**
	 * 密匙对生成
	 * @return 密匙对
	 */
	public static KeyHolder generateKeyPair() {
		
		// Returned still null if the provider has no RSA key pair generator.
		KeyHolder holder = null;
		
		try {
			
			KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
			generator.initialize(KEY_SIZE);
			
			KeyPair pair = generator.generateKeyPair();
			
			// getEncoded gives X.509 bytes for a public key and PKCS#8 bytes for a private key,
			// the forms the restore methods expect.
			String publicKey = encode(pair.getPublic());
			String privateKey = encode(pair.getPrivate());
			
			holder = new KeyHolder(publicKey, privateKey);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return holder;
	}
	
	public static String sign(String content, String privateKey) {
		return sign(content, privateKey, DEFAULT_CHARSET);
	}
	
	public static String sign(String content, String privateKey, String charset) {
		
		String sign = null;
		
		try {
			PrivateKey prk = restorePrivateKey(privateKey);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			// Signature hashes the content bytes with SHA-256 and signs the digest; any exception,
			// including a malformed key or an unknown charset, leaves the result null.
			signature.initSign(prk);
			signature.update(content.getBytes(charset));
			
			sign = Base64.encode(signature.sign());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		 return sign;
	}
	
	public static boolean verify(String content, String sign, String publicKey) {
		return verify(content, sign, publicKey, DEFAULT_CHARSET);
	}
	
	public static boolean verify(String content, String sign, String publicKey, String charset) {
		
		boolean verify = false;
		
		try {
			// Returns false both for a signature that does not match and for any exception, such
			// as an undecodable key or signature string.
			PublicKey puk = restorePublicKey(publicKey);	
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initVerify(puk);
			signature.update(content.getBytes(charset));
			
			verify = signature.verify(Base64.decode(sign));
		
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return verify;
	}
	
	public static String encrypt(String plaintext, String publicKey) throws RSAException {
		return encrypt(plaintext, publicKey, DEFAULT_CHARSET);
	}
	
	public static String encrypt(String plaintext, String publicKey, String charset) throws RSAException {
		
		String ciphertext = null;
		
		try {
			PublicKey puk = restorePublicKey(publicKey);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, puk);
			
			InputStream ins = new ByteArrayInputStream(plaintext.getBytes(charset));			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			// PKCS#1 v1.5 padding takes 11 bytes of each block, so a 2048-bit key (256-byte
			// modulus) takes 245 plaintext bytes per block and a 1024-bit key takes 117. A
			// 600-byte input becomes blocks of 245, 245 and 110 bytes, each encrypted to 256
			// bytes, giving 768 bytes before Base64.
			byte[] buff = new byte[(((RSAKey) puk).getModulus().bitLength() + 7) / 8 - 11];
			int bytesRead = 0;
			
			while((bytesRead = ins.read(buff)) != -1) {
				byte[] block = null;
				
				if (bytesRead == buff.length) {
					block = buff;
				} else {
					// A short final read leaves stale bytes from the previous block in the
					// buffer's tail, so only the bytes actually read are copied.
					block = Arrays.copyOf(buff, bytesRead);
				}
				
				// doFinal encrypts one block and resets the cipher for the next; an empty
				// plaintext reads -1 at once and encodes zero bytes.
				out.write(cipher.doFinal(block));
			}
			
			ciphertext = Base64.encode(out.toByteArray());
			
		} catch (Exception e) {
			throw new RSAException(e);
		}
		
		return ciphertext;
	}
	
	public static String decrypt(final String ciphertext, final String privateKey) throws RSAException {
		return decrypt(ciphertext, privateKey, DEFAULT_CHARSET);
	}
	
	public static String decrypt(final String ciphertext, final String privateKey, final String charset) throws RSAException {
		
		String plaintext = null;
		
		try {
			PrivateKey prk = restorePrivateKey(privateKey);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, prk);
			
			InputStream ins = new ByteArrayInputStream(Base64.decode(ciphertext));
			
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			// Every ciphertext block is exactly the modulus length, so reading that many bytes at
			// a time splits the 768 bytes from the encrypt example back into three 256-byte
			// blocks.
			byte[] buff = new byte[(((RSAKey) prk).getModulus().bitLength() + 7) / 8];
			int bytesRead = 0;
			
			while((bytesRead = ins.read(buff)) != -1) {
				byte[] block = null;
				
				if (buff.length == bytesRead) {
					block = buff;
				} else {
					block = Arrays.copyOf(buff, bytesRead);
				}
				
				out.write(cipher.doFinal(block));
			}
			
			// Decoding only after all blocks are joined keeps intact a multibyte character that
			// straddles two blocks.
			plaintext = new String(out.toByteArray(), charset);
		
		} catch(Exception e) {
			throw new RSAException(e);
		}
		
		return plaintext;
	}
	
	private static PublicKey restorePublicKey(String publicKey) throws Exception {
			
		PublicKey puk = null;
		
		// X.509
		byte[] puk_buff = Base64.decode(publicKey);
		
		// Expects the X.509 form that encode writes for public keys; any other input makes
		// generatePublic throw, and the callers catch that.
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(puk_buff);
		
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		puk = keyFactory.generatePublic(keySpec);
			
		
		return puk;
	}
	
	private static PrivateKey restorePrivateKey(final String privateKey) throws Exception {
		
		PrivateKey prk = null;
		
		byte[] prk_buff = Base64.decode(privateKey);
			
		// PKCS#8
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(prk_buff);
		
		// Expects the PKCS#8 form that encode writes for private keys.
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);	
		prk = keyFactory.generatePrivate(keySpec);			
	
		return prk;
	}
	
	private static final String encode(Key key) {
		return Base64.encode(key.getEncoded());
	}
	
	/**
	 * Prints whether two string literals are equal and uses no other member of the class.
	 */
	@SuppressWarnings("unused")
	public static void main(String[] args) {
		
		String privateKey = "MIGfMA0GCSpWYFg0OABUAUULG6TADSZDoGWYwRIemUqLSBO8gI9evCu76pfEYb0mpFA/vpucMl9j/5xlzwfUkQSlfbTcvhNVEHFjAsIAImsajF42XPdmeJ3VYHQ/WT2nQsmbJs7CQ03Bgzu9tkfdfxAoeUxloUR1sZnghMudKuA2O5dbfjsr45cmAt6OswcPVwDDAWCvXoHdf5FrcMAQHQCA";
		String priv2 = "MIGfMA0GCSpWYFg0OABUAUULG6TADSZDoGWYwRIemUqLSBO8gI9evCu76pfEYb0mpFA/vpucMl9j/5xlzwfUkQSlfbTcvhNVEHFjAsIAImsajF42XPdmeJ3VYHQ/WT2nQsmbJs7CQ03Bgzu9tkfdfxAoeUxloUR1sZnghMudKuA2O5dbfjsr45cmAt6OswcPVwDDAWCvXoHdf5FrcMAQHQCA";
	
		System.out.println(privateKey.equals(priv2));
		
	}
}
