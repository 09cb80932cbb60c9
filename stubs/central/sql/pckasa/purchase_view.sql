-- Rows of the sales documents the cash registers exported (tangram/eos/create.pckasa).
-- The name and unit come from the item (tovary). Parameters: filter, order (SQL text, aliases H, R
-- and T).
SELECT H.xx, H.datum, H.kasa, H.cdok, H.firma, H.kartakod, H.typdokladu, R.xn, R.kod, T.nazov,
       R.vyr_cislo, R.mn, T.mj, R.cena, R.suma, R.zlava, R.censkup, R.akcia, R.poznamka, R.zl_typ, R.blok
FROM c_pckasa H
JOIN c_pckasa_rows R ON R.xh = H.xx
LEFT JOIN tovary T ON T.xx = R.kod
WHERE &filter
ORDER BY &order
