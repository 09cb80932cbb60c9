-- One movement of Talos card points. Parameters: transxx, card, date (DD.MM.YYYY), dokxx, store,
-- cashier, type, bodyplus, bodyminus.
INSERT INTO talos_trans (transxx, card, datum, dokxx, store, cashier, typ, bodyplus, bodyminus, created)
VALUES (:transxx, :card, TO_DATE(:date, 'DD.MM.YYYY'), :dokxx, :store, :cashier, :type, :bodyplus,
        :bodyminus, SYSTIMESTAMP)
