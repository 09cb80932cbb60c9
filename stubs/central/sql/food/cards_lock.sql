-- Locks every card of a customer that is not locked yet. Parameters: pid, notice.
UPDATE food_card SET locked = SYSTIMESTAMP, notice = :notice
WHERE pid = :pid AND locked IS NULL
