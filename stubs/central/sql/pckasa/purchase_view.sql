-- Rows of the sales documents the cash registers exported (tangram/eos/create.pckasa).
-- Parameters: filter, order (SQL text, aliases H and R).
SELECT H.xx, H.datum, H.kasa, H.cdok, H.firma, H.kartakod, H.typdokladu, R.xn, R.kod, R.nazov,
       R.vyr_cislo, R.mn, R.mj, R.cena, R.suma, R.zlava, R.censkup, R.akcia, R.poznamka, R.zl_typ, R.blok
FROM c_pckasa H
JOIN c_pckasa_rows R ON R.xh = H.xx
WHERE &filter
ORDER BY &order
