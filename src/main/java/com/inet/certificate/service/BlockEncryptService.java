package com.inet.certificate.service;

import com.inet.base.service.Assert;
import com.inet.base.service.IOService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * This service class is able to encrypt and decrypt data with a secret key.
 * The cipher algorithm is taken from the secret key.
 */
public abstract class BlockEncryptService
{

	/**
	 * Encrypt the specified source data with the specified secret key.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceData
	 *        The null able data to encrypt.
	 * 
	 * @return The null able data encrypted by the secret key.
	 */
	/*START_JAVA7*/
	static public byte[] encrypt( SecretKey secretKey, byte[] sourceData )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );

		if( sourceData == null )
		{
			return null;
		}

		try
		{
			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.ENCRYPT_MODE, secretKey );
			return cipher.doFinal( sourceData );
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex )
		{
			return null;
		}
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source data with the specified secret key.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceData
	 *        The null able data to decrypt.
	 *
	 * @return The null able decrypted data.
	 */
	/*START_JAVA7*/
	static public byte[] decrypt( SecretKey secretKey, byte[] sourceData )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );
		if( sourceData == null )
		{
			return null;
		}
		try
		{
			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.DECRYPT_MODE, secretKey, cipher.getParameters() );
			return cipher.doFinal( sourceData );
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | InvalidAlgorithmParameterException ex )
		{
			return null;
		}
	}
	/*END_JAVA7*/

	/**
	 * Encrypt the specified source data file with the specified secret key.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceFile
	 *        The non-null source data file which should be encrypted.
	 * @param destFile
	 *        The non-null destination file for the encrypted data.
	 *
	 * @return False if the source file could not be read or its data could not be encrypted.
	 */
	/*START_JAVA7*/
	static public boolean encrypt( SecretKey secretKey, File sourceFile, File destFile )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );
		Assert.isNotNull( sourceFile, "The source file instance must not be null." );

		try
		{
			byte[] sourceData = IOService.readToBytes( sourceFile );
			if( sourceData == null )
			{
				return false;
			}

			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.ENCRYPT_MODE, secretKey );
			sourceData = cipher.doFinal( sourceData );
			//Release memory before and after writing the data.
			cipher = null;
			Runtime.getRuntime().gc();
			IOService.writeFile( destFile.getAbsolutePath(), sourceData );
			sourceData = null;
			Runtime.getRuntime().gc();
			return true;
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException | BadPaddingException ex )
		{
			return false;
		}
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source data file with the specified secret key.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceFile
	 *        The non-null source data file which should be decrypted.
	 * @param destFile
	 *        The non-null destination file for the decrypted data.
	 *
	 * @return False if the source file could not be read or its data could not be decrypted.
	 */
	/*START_JAVA7*/
	static public boolean decrypt( SecretKey secretKey, File sourceFile, File destFile )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );
		Assert.isNotNull( sourceFile, "The source file instance must not be null." );

		try
		{
			byte[] sourceData = IOService.readToBytes( sourceFile );
			if( sourceData == null )
			{
				return false;
			}

			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.DECRYPT_MODE, secretKey, cipher.getParameters() );
			sourceData = cipher.doFinal( sourceData );
			//Release memory before and after writing the data.
			cipher = null;
			Runtime.getRuntime().gc();
			IOService.writeFile( destFile.getAbsolutePath(), sourceData );
			sourceData = null;
			Runtime.getRuntime().gc();
			return true;
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | InvalidAlgorithmParameterException ex )
		{
			return false;
		}
	}
	/*END_JAVA7*/

	/**
	 * Encrypt the specified source data stream with the specified secret key
	 * and writes all data into the specified destination stream.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceStream
	 *        The non-null source data stream which should be encrypted.
	 * @param destStream
	 *        The non-null destination stream for the encrypted data.
	 *
	 * @return False if the data could not be read, encrypted or written.
	 */
	/*START_JAVA7*/
	static public boolean encrypt( SecretKey secretKey, InputStream sourceStream, OutputStream destStream )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );
		Assert.isNotNull( sourceStream, "The source stream instance must not be null." );
		Assert.isNotNull( destStream, "The dest stream instance must not be null." );

		try
		{
			byte[] tmp = IOService.readToBytes( sourceStream );
			if( tmp == null )
			{
				return false;
			}

			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.ENCRYPT_MODE, secretKey );

			tmp = cipher.doFinal( tmp );
			//Release memory before and after writing the data.
			cipher = null;
			Runtime.getRuntime().gc();
			destStream.write( tmp );
			destStream.flush();
			tmp = null;
			Runtime.getRuntime().gc();
			return true;
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | IOException ex )
		{
			return false;
		}
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source data stream with the specified secret key
	 * and writes all data into the specified destination stream.
	 *
	 * @param secretKey
	 *        The non-null secret key.
	 * @param sourceStream
	 *        The non-null source data stream which should be decrypted.
	 * @param destStream
	 *        The non-null destination stream for the decrypted data.
	 *
	 * @return False if the data could not be read, decrypted or written.
	 */
	/*START_JAVA7*/
	static public boolean decrypt( SecretKey secretKey, InputStream sourceStream, OutputStream destStream )
	{
		Assert.isNotNull( secretKey, "The secret key must not be null." );
		Assert.isNotNull( sourceStream, "The source file instance must not be null." );
		Assert.isNotNull( destStream, "The dest stream instance must not be null." );

		try
		{
			byte[] tmp = IOService.readToBytes( sourceStream );
			if( tmp == null )
			{
				return false;
			}

			Cipher cipher = Cipher.getInstance( secretKey.getAlgorithm() );
			cipher.init( Cipher.DECRYPT_MODE, secretKey, cipher.getParameters() );
			tmp = cipher.doFinal( tmp );
			//Release memory before and after writing the data.
			cipher = null;
			Runtime.getRuntime().gc();
			destStream.write( tmp );
			destStream.flush();
			tmp = null;
			Runtime.getRuntime().gc();
			return true;
		}
		catch( NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidKeyException | IllegalBlockSizeException
				| BadPaddingException | InvalidAlgorithmParameterException | IOException ex )
		{
			return false;
		}
	}
	/*END_JAVA7*/
}
