-- VAT rows of an invoice. Parameters: id (the invoice's xx).
SELECT percent, amountnetto, amounttax
FROM favrozuct
WHERE xh = :id
ORDER BY percent
