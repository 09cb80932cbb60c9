-- Cancels the payment mark of a delivery note. Parameters: sklxx.
UPDATE skldoch SET ddtyp = NULL, ddxx = NULL, country = NULL
WHERE xx = :sklxx AND ddtyp = 'PCKASA'
