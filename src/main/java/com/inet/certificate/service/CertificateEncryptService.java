package com.inet.certificate.service;

import com.inet.base.service.Assert;
import com.inet.base.service.ErrorService;
import com.inet.base.service.KeyService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This service class is able to encrypt and decrypt data with the <b>RSA</b> algorithm.
 * The data is processed in blocks that fit the key size.
 */
public abstract class CertificateEncryptService
{
	static final private int SALT_DATA_SIZE = 11; //Bytes for the salt!

	static final private int GREATEST_COMMON_EXP = 3;

	static final private String CIPHER_ALGORITHM = "RSA";

	/**
	 * Encrypt the specified source data with the specified public key and the <b>RSA</b> algorithm.
	 * If not full covered, only the first block is encrypted and the remaining bytes are appended unchanged.
	 *
	 * @param publicKey
	 *        The non-null public key.
	 * @param sourceData
	 *        The non-null data to encrypt.
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 * 
	 * @return The null able data encrypted by the public key.
	 */
	/*START_JAVA7*/
	static public byte[] encrypt( PublicKey publicKey, byte[] sourceData, boolean fullCoverage )
	{
		Assert.isNotNull( publicKey, "The public key must not be null." );
		Assert.isNotNull( sourceData, "The source data must not be null." );

		int max = (KeyService.getKeyLength( publicKey ) >> GREATEST_COMMON_EXP) - SALT_DATA_SIZE; //-> Max. 245 Bytes for 2048 bit key!
		int dataPartCount = 1;
		int sizeReturnData;
		if( (sourceData.length % max) > 0 || sourceData.length == 0 )
		{
			dataPartCount += sourceData.length / max;
		}
		else
		{
			dataPartCount = sourceData.length / max;
		}

		if( fullCoverage == true )
		{
			sizeReturnData = (max + SALT_DATA_SIZE) * dataPartCount;
		}
		else
		{
			if( sourceData.length < max )
			{
				sizeReturnData = max + SALT_DATA_SIZE;
			}
			else
			{
				sizeReturnData = max + SALT_DATA_SIZE + ( sourceData.length - max );
			}
		}

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			byte[] tmp = new byte[sizeReturnData];
			cipher.init( Cipher.ENCRYPT_MODE, publicKey );
			//First part!
			byte[] tmpSource = new byte[max];
			//It is always large enough!
			System.arraycopy( sourceData, 0, tmpSource, 0, dataPartCount == 1 ? sourceData.length : max );
			System.arraycopy( cipher.doFinal( tmpSource, 0, dataPartCount == 1 ? sourceData.length : max ), 0, tmp, 0, max + SALT_DATA_SIZE );
			if( fullCoverage == true )
			{
				int partLength = max;
				int partIndex = 1;
				while( partIndex < dataPartCount )
				{
					if( partIndex == dataPartCount - 1 )
					{
						//The size of the last data block.
						partLength = sourceData.length - ( (dataPartCount - 1) * max );
					}

					System.arraycopy( sourceData, partIndex * max, tmpSource, 0, partLength );
					System.arraycopy( cipher.doFinal( tmpSource, 0, partLength ), 0, tmp, partIndex * (max + SALT_DATA_SIZE), max
							+ SALT_DATA_SIZE );
					partIndex++;
				}
			}
			else
			{
				if( max < sourceData.length )
				{
					//Copy all other bytes.
					System
							.arraycopy( sourceData, max, tmp, max + SALT_DATA_SIZE,
										sourceData.length - max );
				}
			}

			return tmp;
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}

		return null;
	}
	/*END_JAVA7*/

	/**
	 * Encrypt the specified source file with the specified public key and the <b>RSA</b> algorithm.
	 *
	 * @param publicKey
	 *        The non-null public key.
	 * @param sourceFile
	 *        The non-null source file to encrypt.
	 * @param destFile
	 *        The non-null destination file. If the file exists the file will be override!
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 *
	 * @return False if the data could not be read, processed or written.
	 */
	/*START_JAVA7*/
	static public boolean encrypt( PublicKey publicKey,
								File sourceFile,
								File destFile,
								boolean fullCoverage )
	{
		Assert.isNotNull( publicKey, "The public key must not be null." );

		int max = (KeyService.getKeyLength( publicKey ) >> GREATEST_COMMON_EXP) - SALT_DATA_SIZE; //-> Max. 245 Bytes for 2048 bit key!
		InputStream fis = null;
		OutputStream fos = null;

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			cipher.init( Cipher.ENCRYPT_MODE, publicKey );
			//First part!
			byte[] tmpSource = new byte[max];
			fis = new FileInputStream( sourceFile );
			fos = new FileOutputStream( destFile );
			int length = fis.read( tmpSource );
			if( length != -1 )
			{
				fos.write( cipher.doFinal( tmpSource, 0, length ) );
				fos.flush();
			}

			if( fullCoverage == true )
			{
				while( ( length = fis.read( tmpSource ) ) != -1 )
				{
					fos.write( cipher.doFinal( tmpSource, 0, length ) );
					fos.flush();
				}
			}
			else
			{
				while( ( length = fis.read( tmpSource ) ) != -1 )
				{
					fos.write( cipher.doFinal( tmpSource, 0, length ) );
					fos.flush();
				}
			}
			return true;
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( FileNotFoundException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IOException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		finally
		{
			try
			{
				if( fos != null )
				{
					fos.close();
				}
			}
			catch( IOException ex2 )
			{
				//Do nothing!
			}

			try
			{
				if( fis != null )
				{
					fis.close();
				}
			}
			catch( IOException ex3 )
			{
				//Do nothing!
			}
		}

		return false;
	}
	/*END_JAVA7*/

	/**
	 * Encrypt the specified source stream with the specified public key and the <b>RSA</b> algorithm.
	 *
	 * @param publicKey
	 *        The non-null public key.
	 * @param sourceStream
	 *        The non-null source stream to encrypt.
	 * @param destStream
	 *        The non-null destination stream.
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 *
	 * @return False if the data could not be read, processed or written.
	 */
	/*START_JAVA7*/
	static public boolean encrypt( PublicKey publicKey,
								InputStream sourceStream,
								OutputStream destStream,
								boolean fullCoverage )
	{
		Assert.isNotNull( publicKey, "The public key must not be null." );

		int max = (KeyService.getKeyLength( publicKey ) >> GREATEST_COMMON_EXP) - SALT_DATA_SIZE; //-> Max. 245 Bytes for 2048 bit key!

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			cipher.init( Cipher.ENCRYPT_MODE, publicKey );
			//First part!
			byte[] tmpSource = new byte[max];
			int length = sourceStream.read( tmpSource );
			if( length != -1 )
			{
				destStream.write( cipher.doFinal( tmpSource, 0, length ) );
				destStream.flush();
			}

			if( fullCoverage == true )
			{
				while( ( length = sourceStream.read( tmpSource ) ) != -1 )
				{
					destStream.write( cipher.doFinal( tmpSource, 0, length ) );
					destStream.flush();
				}
			}
			else
			{
				while( ( length = sourceStream.read( tmpSource ) ) != -1 )
				{
					destStream.write( cipher.doFinal( tmpSource, 0, length ) );
					destStream.flush();
				}
			}
			return true;
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( FileNotFoundException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IOException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}

		return false;
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source data with the specified private key and the <b>RSA</b> algorithm.
	 * If not full covered, only the first block is decrypted and the remaining bytes are appended unchanged.
	 *
	 * @param privateKey
	 *        The non-null private key.
	 * @param encryptedData
	 *        The non-null data to decrypt.
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 * 
	 * @return The null able data decrypted by the private rsa key.
	 */
	/*START_JAVA7*/
	static public byte[] decrypt( PrivateKey privateKey, byte[] encryptedData, boolean fullCoverage )
	{
		Assert.isNotNull( privateKey, "The private key must not be null." );
		Assert.isNotNull( encryptedData, "The encypted data must not be null." );

		int max = KeyService.getKeyLength( privateKey ) >> GREATEST_COMMON_EXP; //-> Max. 256 Bytes for 2048 bit key!
		int partSize = fullCoverage == true ? max : max - SALT_DATA_SIZE;
		int dataPartCount = 1; //The first part!

		dataPartCount += (encryptedData.length - max) % partSize > 0 ? (encryptedData.length - max) / partSize + 1 : (encryptedData.length - max)
				/ partSize;

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			ByteArrayOutputStream fos = new ByteArrayOutputStream();
			cipher.init( Cipher.DECRYPT_MODE, privateKey );
			//First part!
			byte[] tmpSource = new byte[max];
			System.arraycopy( encryptedData, 0, tmpSource, 0, max );
			fos.write( cipher.doFinal( tmpSource ) );
			if( fullCoverage == true )
			{
				int partIndex = 1;
				while( partIndex < dataPartCount )
				{
					System.arraycopy( encryptedData, partIndex * max, tmpSource, 0, max );
					fos.write( cipher.doFinal( tmpSource ) );
					partIndex++;
				}
			}
			else
			{
				//The remaining bytes are not encrypted.
				if( max < encryptedData.length )
				{
					fos.write( encryptedData, max, encryptedData.length - max );
				}
			}

			return fos.toByteArray();
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IOException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}

		return null;
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source file with the specified private key and the <b>RSA</b> algorithm.
	 *
	 * @param privateKey
	 *        The non-null private key.
	 * @param sourceFile
	 *        The non-null source file to decrypt.
	 * @param destFile
	 *        The non-null destination file. If the file exists the file will be override!
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 *
	 * @return False if the data could not be read, processed or written.
	 */
	/*START_JAVA7*/
	static public boolean decrypt( PrivateKey privateKey,
								File sourceFile,
								File destFile,
								boolean fullCoverage )
	{
		Assert.isNotNull( privateKey, "The private key must not be null." );

		int max = KeyService.getKeyLength( privateKey ) >> GREATEST_COMMON_EXP; //-> Max. 256 Bytes for 2048 bit key!
		InputStream fis = null;
		OutputStream fos = null;

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			cipher.init( Cipher.DECRYPT_MODE, privateKey );
			//First part!
			byte[] tmpSource = new byte[max];
			fis = new FileInputStream( sourceFile );
			fos = new FileOutputStream( destFile );
			int length = fis.read( tmpSource );
			if( length != -1 )
			{
				fos.write( cipher.doFinal( tmpSource, 0, length ) );
				fos.flush();
			}

			if( fullCoverage == true )
			{
				while( ( length = fis.read( tmpSource ) ) != -1 )
				{
					fos.write( cipher.doFinal( tmpSource, 0, length ) );
					fos.flush();
				}
			}
			else
			{
				while( ( length = fis.read( tmpSource ) ) != -1 )
				{
					fos.write( cipher.doFinal( tmpSource, 0, length ) );
					fos.flush();
				}
			}
			return true;
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( FileNotFoundException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IOException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		finally
		{
			try
			{
				if( fos != null )
				{
					fos.close();
				}
			}
			catch( IOException ex2 )
			{
				//Do nothing!
			}

			try
			{
				if( fis != null )
				{
					fis.close();
				}
			}
			catch( IOException ex3 )
			{
				//Do nothing!
			}
		}

		return false;
	}
	/*END_JAVA7*/

	/**
	 * Decrypt the specified source stream with the specified private key and the <b>RSA</b> algorithm.
	 *
	 * @param privateKey
	 *        The non-null private key.
	 * @param sourceStream
	 *        The non-null source rsa stream to decrypt.
	 * @param destStream
	 *        The non-null destination stream.
	 * @param fullCoverage
	 *        If true the data will be full covered.
	 *
	 * @return False if the data could not be read, processed or written.
	 */
	/*START_JAVA7*/
	static public boolean decrypt( PrivateKey privateKey,
								InputStream sourceStream,
								OutputStream destStream,
								boolean fullCoverage )
	{
		Assert.isNotNull( privateKey, "The public key must not be null." );

		int max = KeyService.getKeyLength( privateKey ) >> GREATEST_COMMON_EXP; //-> Max. 256 Bytes for 2048 bit key!

		try
		{
			Cipher cipher = Cipher.getInstance( CIPHER_ALGORITHM );
			cipher.init( Cipher.DECRYPT_MODE, privateKey );
			//First part!
			byte[] tmpSource = new byte[max];
			int length = sourceStream.readNBytes( tmpSource, 0, max );
			if( length > 0 )
			{
				destStream.write( cipher.doFinal( tmpSource, 0, length ) );
				destStream.flush();
			}

			if( fullCoverage == true )
			{
				while( ( length = sourceStream.readNBytes( tmpSource, 0, max ) ) > 0 )
				{
					destStream.write( cipher.doFinal( tmpSource, 0, length ) );
					destStream.flush();
				}
			}
			else
			{
				while( ( length = sourceStream.readNBytes( tmpSource, 0, max ) ) > 0 )
				{
					destStream.write( cipher.doFinal( tmpSource, 0, length ) );
					destStream.flush();
				}
			}
			return true;
		}
		catch( NoSuchAlgorithmException ex )
		{
			ErrorService.logError( "NoSuchAlgorithmException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( NoSuchPaddingException ex )
		{
			ErrorService.logError( "NoSuchPaddingException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( InvalidKeyException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IllegalBlockSizeException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( BadPaddingException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( FileNotFoundException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}
		catch( IOException ex )
		{
			ErrorService.logError( "InvalidKeyException throw: " + ex.getMessage(),
									CertificateEncryptService.class, ex );
		}

		return false;
	}
	/*END_JAVA7*/
}
