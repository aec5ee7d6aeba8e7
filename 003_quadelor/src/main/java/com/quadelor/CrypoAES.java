/*
 * Generates 128-bit AES keys and encrypts or decrypts byte arrays with AES/ECB/NoPadding, so every
 * input must be a whole number of 16-byte blocks. Each throwing method has an Aux wrapper that
 * turns its checked exceptions into a null result. Teste1 runs the round trip: key, message bytes,
 * zero-padding by padHexa, encrypt, decrypt, then trim to drop the padding zeros.
 */
package com.quadelor;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CrypoAES {

    /**
     * Returns null when the AES algorithm is unavailable, without printing anything, so callers
     * must check for null.
     */
    public static byte[] geraChaveAux() {
        byte[] key = null;
        try {
            key = CrypoAES.geraChave();
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            return null;
        }

        return key;
    }

    public static byte[] geraChave() throws NoSuchAlgorithmException {
        KeyGenerator keyGen;

        keyGen = KeyGenerator.getInstance("AES");
        // 128 bits means getEncoded returns 16 bytes.
        keyGen.init(128);
        SecretKey key = keyGen.generateKey();
        return key.getEncoded();
    }

    /**
     * Each checked exception from encode becomes a printed stack trace and a null result, so a
     * null return covers both a key of a length AES rejects and an input whose length is not a
     * multiple of 16.
     */
    public static byte[] encodeAux(byte[] input, byte[] key) {
        byte[] encoded = null;
        try {
            encoded = CrypoAES.encode(input, key);
        } catch (InvalidKeyException invalidKeyException) {
            invalidKeyException.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException illegalBlockSizeException) {
            illegalBlockSizeException.printStackTrace();
            return null;
        } catch (BadPaddingException badPaddingException) {
            badPaddingException.printStackTrace();
            return null;
        } catch (NoSuchPaddingException noSuchPaddingException) {
            noSuchPaddingException.printStackTrace();
            return null;
        }
        return encoded;
    }

    public static byte[] encode(byte[] input, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException,
        IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // NoPadding adds nothing, so doFinal throws IllegalBlockSizeException unless input.length
        // is a multiple of 16, and the output is as long as the input; ECB takes no IV, so init
        // needs only the key.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(input);
    }

    /**
     * Same null-on-failure contract as encodeAux; a successful result still carries any zero bytes
     * added before encryption.
     */
    public static byte[] decodeAux(byte[] input, byte[] key) {
        byte[] decoded = null;
        try {
            decoded = CrypoAES.decode(input, key);
        } catch (InvalidKeyException invalidKeyException) {
            invalidKeyException.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
            return null;
        } catch (IllegalBlockSizeException illegalBlockSizeException) {
            illegalBlockSizeException.printStackTrace();
            return null;
        } catch (BadPaddingException badPaddingException) {
            badPaddingException.printStackTrace();
            return null;
        } catch (NoSuchPaddingException noSuchPaddingException) {
            noSuchPaddingException.printStackTrace();
            return null;
        }
        return decoded;
    }

    public static byte[] decode(byte[] input, byte[] key) throws NoSuchAlgorithmException, InvalidKeyException,
        IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(input);
    }

    public static void Teste1() {
        String mensagem = null;
        String mensagemDecifrada = null;
        byte[] key = null, mensagemHex = null, mensagemCifrada = null, mensagemDecifradaHex = null;
        key = CrypoAES.geraChaveAux();
        if (key == null) {
            System.err.println("Erro ao gerar chave aleatória!");
            return;
        }
        System.out.println("Chave aleatória gerada: \"" + Arrays.toString(key) + "\"");

        mensagem = "Teste de criptografia de mensagem";
        System.out.println("Mensagem original: \"" + mensagem + "\"");
        mensagemHex = mensagem.getBytes();

        System.out.println("Mensagem hexa: \"" + Arrays.toString(mensagemHex) + "\"");

        // padHexa grows the 33 message bytes to 48 by appending zeros, so NoPadding accepts them.
        mensagemCifrada = CrypoAES.encodeAux(padHexa(mensagemHex), key);
        if (mensagemCifrada == null) {
            System.err.println("Erro ao cifrar a mensagem!");
            return;
        }
        System.out.println("Mensagem cifrada hexa: \"" + Arrays.toString(mensagemCifrada) + "\"");

        byte[] decoded = decodeAux(mensagemCifrada, key);

        mensagemDecifradaHex = decoded;
        System.out.println("Mensagem decifrada hexa: \"" + Arrays.toString(mensagemDecifradaHex) + "\"");

        mensagemDecifrada = new String(mensagemDecifradaHex);
        System.out.println("Mensagem decifrada: \"" + mensagemDecifrada + "\"");
        System.out.println("Mensagem decifrada apód trim: \"" + mensagemDecifrada.trim() + "\"");
    }

    /**
     * Rounds the length up to the next multiple of 16 by appending zero bytes; an already aligned
     * array, including an empty one, is returned as the same object, not a copy. Example: 33 % 16
     * = 1, so newLength = 16 * 2 + 16 = 48.
     */
    public static byte[] padHexa(byte[] original) {
        int remain = original.length % 16;
        if (remain == 0) {
            return original;
        }

        int newLength = 16 * (original.length / 16) + 16;
        return Arrays.copyOf(original, newLength);
    }
}
