package com.adventnet.persistence;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

/*
 * Stand-in for the persistence library's user transaction: between begin() and commit() or
 * rollback(), every connection that the persistence stand-in hands out on this thread is one
 * connection with auto-commit off, so that the writes of several DataAccess calls are kept or
 * undone together.
 */
public class ThreadUserTransaction implements UserTransaction {
    private static final ThreadLocal<Connection> CURRENT = new ThreadLocal<>();
    private static final ThreadUserTransaction INSTANCE = new ThreadUserTransaction();

    public static ThreadUserTransaction getInstance() {
        return INSTANCE;
    }

    /** the transaction's connection for this thread, whose own commit, rollback and close do nothing; null outside a transaction */
    static Connection joined() {
        Connection connection = CURRENT.get();
        if (connection == null) {
            return null;
        }
        return (Connection) Proxy.newProxyInstance(ThreadUserTransaction.class.getClassLoader(), new Class<?>[]{Connection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "close":
                        case "commit":
                        case "rollback":
                        case "setAutoCommit":
                            return null;
                        default:
                            try {
                                return method.invoke(connection, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    @Override
    public void begin() throws NotSupportedException, SystemException {
        if (CURRENT.get() != null) {
            throw new NotSupportedException("A transaction is already running on this thread");
        }
        try {
            Connection connection = PersistenceInitializer.getConnection();
            connection.setAutoCommit(false);
            CURRENT.set(connection);
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        }
    }

    @Override
    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SystemException {
        end(true);
    }

    @Override
    public void rollback() throws SystemException {
        end(false);
    }

    private void end(boolean commit) throws SystemException {
        Connection connection = CURRENT.get();
        if (connection == null) {
            throw new IllegalStateException("No transaction is running on this thread");
        }
        CURRENT.remove();
        try {
            if (commit) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (SQLException e) {
            throw (SystemException) new SystemException(e.getMessage()).initCause(e);
        } finally {
            try {
                connection.setAutoCommit(true);
                connection.close();
            } catch (SQLException ignored) {
                // the pool drops a broken connection
            }
        }
    }

    @Override
    public void setRollbackOnly() {
        throw new UnsupportedOperationException("setRollbackOnly");
    }

    @Override
    public int getStatus() {
        return CURRENT.get() == null ? Status.STATUS_NO_TRANSACTION : Status.STATUS_ACTIVE;
    }

    @Override
    public void setTransactionTimeout(int seconds) {
        // transactions here end when the caller ends them
    }
}
