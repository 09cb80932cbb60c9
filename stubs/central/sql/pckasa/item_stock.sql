-- Stock of one item in one store. Parameters: item, store.
SELECT kod AS item, sklad AS store, stav AS stock
FROM zasoby
WHERE kod = :item AND sklad = :store
