package com.quadelor.jbusiness.uteis;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class QRCode {

	/**
	 * Gera um bitmap de um texto, específicando a largura e altura
	 * 
	 * @param texto
	 * @param largura
	 * @param altura
	 */
	public static BufferedImage getQRCode(String texto, int largura, int altura) {
		// Impede tamanho indesejado
		if (largura <= 0) {
			largura = 300;
		}
		if (altura <= 0) {
			altura = 300;
		}
		// Cria o QR
		BitMatrix bitMatrix = null;
		// Configura parametros para construção do QR Code
		try {
			Map<EncodeHintType, Object> encodeHintType = new HashMap<>();
			encodeHintType.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
			encodeHintType.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			encodeHintType.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_NONE);
			bitMatrix = (new QRCodeWriter()).encode(texto, BarcodeFormat.QR_CODE, largura, altura, encodeHintType);
		} catch (WriterException e) {
			e.printStackTrace();
			throw new IllegalArgumentException("Não foi possível gerar o QR Code para o texto informado", e);
		}
		return MatrixToImageWriter.toBufferedImage(bitMatrix);
	}
}
