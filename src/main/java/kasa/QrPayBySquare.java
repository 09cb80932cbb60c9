package kasa;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.CRC32;

import library.TngUtilities;

import org.tukaani.xz.LZMA2Options;
import org.tukaani.xz.LZMAOutputStream;

/**
 * Text QR kodu PAY by square (Slovenska bankova asociacia) pre jeden platobny prikaz: polia
 * oddelene tabulatorom, pred nimi CRC32, skomprimovane LZMA1 (lc=3, lp=0, pb=2, slovnik 128 kB),
 * s hlavickou dlzky a zakodovane base32hex.
 */
public final class QrPayBySquare
{
	private static final String BASE32HEX="0123456789ABCDEFGHIJKLMNOPQRSTUV";

	private QrPayBySquare()
	{
	}

	/** Null bez IBAN alebo sumy, rovnako ako QR platba CZ. */
	public static String QrPayData(String iban,String bic,BigDecimal amount,String mena,Date splatnost,String vs,String ks) throws Exception
	{
		if (TngUtilities.isEmpty(iban)||amount==null) return null;
		String[] fields={
			"",                                                   // id faktury
			"1",                                                  // pocet platieb
			"1",                                                  // platobny prikaz
			amount.setScale(2,RoundingMode.HALF_UP).toPlainString(),
			TngUtilities.nullToEmpty(mena),
			splatnost==null ? "" : new SimpleDateFormat("yyyyMMdd").format(splatnost),
			TngUtilities.nullToEmpty(vs),
			TngUtilities.nullToEmpty(ks),
			"",                                                   // specificky symbol
			"",                                                   // referencia
			"",                                                   // poznamka
			"1",                                                  // pocet uctov
			iban.replace(" ",""),
			TngUtilities.nullToEmpty(bic),
			"0",                                                  // trvaly prikaz
			"0"                                                   // inkaso
		};
		byte[] data=String.join("\t",fields).getBytes(StandardCharsets.UTF_8);
		CRC32 crc=new CRC32();
		crc.update(data);
		long c=crc.getValue();
		byte[] total=new byte[data.length+4];
		for (int i=0;i<4;i++) total[i]=(byte)(c>>>(8*i));
		System.arraycopy(data,0,total,4,data.length);

		ByteArrayOutputStream out=new ByteArrayOutputStream();
		out.write(0);
		out.write(0);
		out.write(total.length&0xff);
		out.write((total.length>>>8)&0xff);
		LZMA2Options options=new LZMA2Options();
		options.setDictSize(128*1024);
		options.setLcLp(3,0);
		options.setPb(2);
		try (LZMAOutputStream lzma=new LZMAOutputStream(out,options,true))
		{
			lzma.write(total);
		}
		return base32hex(out.toByteArray());
	}

	/** Bity bajtov po patich, posledna skupina doplnena nulami. */
	private static String base32hex(byte[] bytes)
	{
		StringBuilder h=new StringBuilder();
		int buffer=0, bits=0;
		for (byte b : bytes)
		{
			buffer=(buffer<<8)|(b&0xff);
			bits+=8;
			while (bits>=5)
			{
				h.append(BASE32HEX.charAt((buffer>>>(bits-5))&0x1f));
				bits-=5;
			}
		}
		if (bits>0) h.append(BASE32HEX.charAt((buffer<<(5-bits))&0x1f));
		return h.toString();
	}
}
