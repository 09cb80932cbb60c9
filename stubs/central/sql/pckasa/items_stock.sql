-- Stock of several items in one store. Parameters: items (an SQL value list 'a','b'), store.
SELECT kod AS item, sklad AS store, stav AS stock
FROM zasoby
WHERE sklad = :store AND kod IN (&items)
