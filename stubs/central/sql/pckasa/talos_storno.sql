-- Cancels the movements of a sales document. Parameters: dokxx, cashier.
UPDATE talos_trans SET storno = SYSTIMESTAMP, stornocashier = :cashier
WHERE dokxx = :dokxx AND storno IS NULL
