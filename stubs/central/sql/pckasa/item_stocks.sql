-- Stock of one item in two stores (the store and its wholesale store). Parameters: item, store1, store2.
SELECT kod AS item, sklad AS store, stav AS stock
FROM zasoby
WHERE kod = :item AND sklad IN (:store1, :store2)
