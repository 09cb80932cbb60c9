-- Delivery note headers. Parameters: filter, order (SQL text).
SELECT xx, kategoria, datum, cislo, firma, firmapobocka, sumabdph, popis, xp, ddtyp, ddxx
FROM skldoch
WHERE &filter
ORDER BY &order
