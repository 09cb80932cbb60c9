-- Order rows. Parameters: filter, order (SQL text, alias R).
SELECT R.xx, R.xh, R.xn, R.kod, R.nazov, R.znazov, R.mn, R.mnzost, R.mj, R.cenasdph, R.cenabdph,
       R.sadzbadph, R.mena, R.blok
FROM objr R
WHERE &filter
ORDER BY &order
