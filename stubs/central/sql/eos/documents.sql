-- Sales documents received from the cash registers, newest first. Parameters: filter (SQL text).
SELECT xx, prijate, client, datum, kasa, cdok, typdokladu,
       (SELECT COUNT(*) FROM c_pckasa_rows R WHERE R.xh = H.xx) AS rowcount
FROM c_pckasa H
WHERE &filter
ORDER BY prijate DESC, xx
