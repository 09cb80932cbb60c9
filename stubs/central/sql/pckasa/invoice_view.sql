-- Ledger rows of invoices. Parameters: filter, order (SQL text).
SELECT xx, firma, saldo, vs, ss, ucet, splatnost, msumauc, dsumauc,
       NVL(msumauc, 0) - NVL(dsumauc, 0) AS rozdiel, origmodul, origdoklad, origxx
FROM saldo
WHERE &filter
ORDER BY &order
