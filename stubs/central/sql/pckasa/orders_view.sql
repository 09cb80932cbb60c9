-- Order headers. Parameters: filter, order (SQL text).
SELECT xx, rsstav, druhdok, cdok, datum, cislo, extcis, firma, firmapobocka, censkup, referent,
       miesto, text, popis, xp
FROM objh
WHERE &filter
ORDER BY &order
