-- Delivery note rows, with the fiscal VAT mode of the country (CZ or SK). Parameters: country,
-- filter, order (SQL text, alias R).
SELECT R.xx, R.xh, R.xn, R.kod, R.nazov, R.znazov, R.mn, R.mj, R.censkup, R.cenasdph, R.cenabdph,
       R.sadzbadph, NVL(DECODE(:country, 'CZ', R.flgdph_cz, R.flgdph), 'A') AS flgdphfiskal
FROM skldocr R
WHERE &filter
ORDER BY &order
